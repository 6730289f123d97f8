// Stand-in for the sticker engine's load listener (the plain renderer loads no stickers).
package com.ufoto.render.engine.listener;

public interface StickerLoadListener {
}
