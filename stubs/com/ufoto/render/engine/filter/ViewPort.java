// Stand-in for the renderer's viewport: where in the view the camera image is drawn.
package com.ufoto.render.engine.filter;

public class ViewPort {
    public int x;
    public int y;
    public int width;
    public int height;
}
