/*
 * Holds a camera position as three package-visible floats, with a getter for depth and a readable
 * toString.
 */
package com.ralvavan.playeranime;

public final class CamCoord
{
    float x;
    float y;
    float z;

    /*-- constructeur --*/
    public CamCoord(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /*-- retourne la profondeur z --*/
    public final float getZ()
    {
        return z;
    }

    @Override
    public final String toString()
    {
        // Example: (1, 2, 3) prints camCoord: {x;y;z} = { 1.0 ; 2.0 ; 3.0 }.
        return (new StringBuilder()).append("camCoord: {x;y;z} = { ").append(x).append(" ; ").append(y).append(" ; ").append(z).append(" }").toString();
    }
}
