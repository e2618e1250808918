/*
 * Checks that an armor stand's visibility box comes back grown by five on each side (0–1 becomes
 * -5–6, 0–2 becomes -5–7), while other entities keep theirs.
 */
package com.velradex.votiverp.mixins.modelengine;

import static com.velradex.votiverp.StandInGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EntityMixinTest {
    @Test
    void onlyArmorStandsGetTheLargerVisibilityBox() {
        assertEquals("class_238[minX=-5.0, minY=-5.0, minZ=-5.0, maxX=6.0, maxY=7.0, maxZ=6.0]\n", run("entity armor_stand 0 0 0 1 2 1"));
        assertEquals("class_238[minX=0.0, minY=0.0, minZ=0.0, maxX=1.0, maxY=2.0, maxZ=1.0]\n", run("entity other 0 0 0 1 2 1"));
    }
}
