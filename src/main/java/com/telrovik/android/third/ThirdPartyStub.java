/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.telrovik.android.third;

public class ThirdPartyStub
{
}
