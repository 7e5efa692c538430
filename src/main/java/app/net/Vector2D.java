/*
 * Float 2D vector whose length is recomputed in setXY, the only method that writes x and y; for
 * example setXY(3, 4) stores length 5.0. A new vector starts at (0, 0) with length 0.
 */
package app.net;

//    向量2D
public class Vector2D{
    private float x;
    private float y;
    private double length;

    static {
        new Vector2D();
    }

    public Vector2D() {
        setXY(0f, 0f);
    }

    public double getLength() {
        return length;
    }

    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;

        length = Math.sqrt(Math.pow(y, 2) + Math.pow(x, 2));
    }

    //Getters
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
