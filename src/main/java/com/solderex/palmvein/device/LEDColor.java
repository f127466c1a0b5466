/*
 * Annotation for parameters, kept only in source and discarded at compile time; its constants give
 * the integer codes 0x00 through 0x07 for LED colors.
 */
package com.solderex.palmvein.device;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * LED 灯颜色
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.SOURCE)
public @interface LEDColor {
    int LED_NULL    = 0x00;
    int LED_RED     = 0x01;
    int LED_GREEN   = 0x02;
    int LED_BLUE    = 0x03;
    int LED_YELLOW  = 0x04;
    int LED_PURPLE  = 0x05;
    int LED_CYAN    = 0x06;
    int LED_WHITE   = 0x07;
}
