/*
 * Declares no fields; only the serialVersionUID is set.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * @Description: 习惯养成数据，经 Intent 传给编辑页
 */
public class HabitData implements Serializable {

    private static final long serialVersionUID = 1L;
}
