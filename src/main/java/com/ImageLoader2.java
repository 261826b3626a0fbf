package com;

import com.lormetec.apt.TService;
import com.lormetec.apt.service.imageloader.IImageLoader;

/** The image loader that TService holds under "IImageLoader"; null until it is registered. */
public class ImageLoader2 {
    public static IImageLoader getInstance() {
        return (IImageLoader) TService.get(IImageLoader.TAG);
    }
}
