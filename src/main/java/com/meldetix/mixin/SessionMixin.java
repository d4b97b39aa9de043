package com.meldetix.mixin;

import net.minecraft.class_320;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_320.class)
public interface SessionMixin {

    @Mutable
    @Accessor("field_1983")
    void setAccessToken(String accessToken);
}
