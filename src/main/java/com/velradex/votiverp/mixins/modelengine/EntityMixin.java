/*
 * On return from getVisibilityBoundingBox, swaps the box of any class_1531 for the one method_1009
 * builds from it with 5.0 per axis, while other entities keep theirs.
 */
package com.velradex.votiverp.mixins.modelengine;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_238;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class EntityMixin {
    private static final float BB_EXPANSION = 5.0f;

    /**
     * Cancellable is required, since setReturnValue replaces the result.
     */
    @Inject(method = "getVisibilityBoundingBox", 
            at = @At("RETURN"), 
            cancellable = true)
    private void expandVisibilityBB(CallbackInfoReturnable<class_238> cir) {
        // Cast through Object because this mixin class is not a class_1297 at compile time.
        class_1297 self = (class_1297) (Object) this;

        if (self instanceof class_1531) {
            class_238 originalBox = cir.getReturnValue();
            
            class_238 expandedBox = originalBox.method_1009(
                BB_EXPANSION,
                BB_EXPANSION, 
                BB_EXPANSION
            );
            
            cir.setReturnValue(expandedBox);
        }
    }
}
