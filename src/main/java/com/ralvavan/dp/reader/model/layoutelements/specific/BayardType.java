/*
 * Two styles with raw ints 0 and 1. decode maps 1 to MPJL and maps 0 or any other int to JL, so an
 * unknown stored value falls back to JL.
 */
package com.ralvavan.dp.reader.model.layoutelements.specific;

public enum BayardType
{
    JL(0), MPJL(1);

    private int _value;

    BayardType(int value)
    {
        _value = value;
    }

    public final int getRawValue()
    {
        return _value;
    }

    public static BayardType decode(int value)
    {
        switch (value)
        {
            case 1:
                return MPJL;
            case 0:
            default:
                return JL;
        }
    }
}
