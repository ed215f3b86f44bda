/*
 * Holds one edit layer's transform and colour settings as plain fields with getters and setters,
 * shared between the editor and the editing view. Nothing here checks ranges or triggers a redraw
 * when a value changes.
 */
package state;

/**
 * Where and how a views.EditLayer is drawn: position, scale, rotation, mirroring and its colour
 * options. Tone is the hue (neutral 180), brightness the contrast (neutral 100), saturation
 * neutral 100. EditActivity reads it as EditLayer.options(), views.EditionView as getState().
 */
public class LayerState {

    /** Size of the base picture when it was shown; the reference for scaling layers on save. */
    public float originalWidth;
    public float originalHeight;
    /** Set when the layer's look changed since it was last drawn through the colour filter. */
    public boolean pendingRedraw;

    private int x;
    private int y;
    /**
     * Scales start at 1, so a new layer is drawn at its own size; a value of 0.5 would halve it
     * along that axis.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private int rotation;
    private boolean flippedHorizontal;
    private boolean flippedVertical;
    /**
     * These defaults are the neutral values, so a new layer starts with no colour change.
     */
    private int tone = 180;
    private int brightness = 100;
    private int saturation = 100;

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }

    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public void setScaleX(float scaleX) { this.scaleX = scaleX; }
    public void setScaleY(float scaleY) { this.scaleY = scaleY; }

    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }

    public boolean isFlippedHorizontal() { return flippedHorizontal; }
    public boolean isFlippedVertical() { return flippedVertical; }
    public void setFlippedHorizontal(boolean flipped) { flippedHorizontal = flipped; }
    public void setFlippedVertical(boolean flipped) { flippedVertical = flipped; }

    public int getTone() { return tone; }
    public void setTone(int tone) { this.tone = tone; }
    /**
     * Reads the same field as getTone; there is no separate hue value.
     */
    public int getHue() { return tone; }

    public int getBrightness() { return brightness; }
    public void setBrightness(int brightness) { this.brightness = brightness; }
    /**
     * Reads the same field as getBrightness, so getContrast always equals getBrightness.
     */
    public int getContrast() { return brightness; }

    public int getSaturation() { return saturation; }
    public void setSaturation(int saturation) { this.saturation = saturation; }

    /**
     * getModified and setModified read and write pendingRedraw; they are the same flag under
     * another name.
     */
    public boolean getModified() { return pendingRedraw; }
    public void setModified(boolean modified) { pendingRedraw = modified; }
}
