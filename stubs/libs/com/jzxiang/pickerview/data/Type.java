/*
 * Stand-in for the date picker's type (com.jzxiang:pickerview), which no registry serves: the one
 * the app uses, a day picked as year, month and day.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY
}
