package com.zaldavo.vrlockscreen.img;

/**
 * Display size for an image: the requested size, scaled down to fit maxWidth with the aspect
 * kept.
 */
public class ImageConfig {

    private int height;
    private int width;

    private ImageConfig(int height, int width) {
        this.height = height;
        this.width = width;
    }

    /**
     * With keepFull set the size is returned as given; otherwise a width above maxWidth is
     * reduced to it and the height follows, e.g. (540, 1080, false, 720) gives 360x720.
     */
    public static ImageConfig getImageCfg(int height, int width, boolean keepFull, int maxWidth) {
        if (!keepFull && width > maxWidth && width > 0) {
            height = height * maxWidth / width;
            width = maxWidth;
        }
        return new ImageConfig(height, width);
    }
}
