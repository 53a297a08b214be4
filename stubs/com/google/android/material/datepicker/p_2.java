/*
 * Stand-in for a material date-picker internal that ClickDispatcher kind 0 casts to; no job
 * reaches it. Only the member that is called.
 */
package com.google.android.material.datepicker;

public abstract class p_2 {
    public abstract void H();
}
