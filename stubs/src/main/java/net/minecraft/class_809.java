// Stand-in for Minecraft's ModelTransformation and its Mode.
package net.minecraft;

public class class_809 {
    // NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI,
    // GROUND, FIXED
    public enum class_811 {
        field_4315, field_4323, field_4320, field_4321, field_4322, field_4316, field_4317, field_4318, field_4319
    }
}
