/*
 * Plays through a MediaPlayer that is made fresh on each start and released on stop, drawing onto
 * a Surface built from the TextureView's SurfaceTexture. The surface and the player may come in
 * either order: start hands over whatever surface exists, and onSurfaceTextureAvailable hands a
 * new one to a running player. release stops playback and frees the surface.
 */
package com.seltezo.selfie.video;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video (a file path, or an asset as file:///android_asset/...) on a TextureView: start
 * plays it from the beginning, stop ends it. It is playing from start until stop or release.
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Activity activity;
    private final String path;
    private MediaPlayer player;
    private Surface surface;
    private boolean looping;
    private boolean playing;

    public VideoPlayer(Activity activity, TextureView textureView, String path) {
        this.activity = activity;
        this.path = path;
        // The surface arrives through this listener, which may happen before or after start.
        textureView.setSurfaceTextureListener(this);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        // Releases any earlier player, so every start plays from the beginning.
        stop();
        player = new MediaPlayer();
        try {
            if (path.startsWith(ASSET_PREFIX)) {
                try (AssetFileDescriptor afd = activity.getAssets().openFd(path.substring(ASSET_PREFIX.length()))) {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            } else {
                player.setDataSource(path);
            }
        } catch (IOException e) {
            // On a read failure the new player is released and playing stays false.
            stop();
            return;
        }
        player.setLooping(looping);
        // The surface may still be null here; onSurfaceTextureAvailable sets it later.
        player.setSurface(surface);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // Preparation runs in the background and onPrepared starts playback; playing turns true at
        // once, before preparation ends.
        player.prepareAsync();
        playing = true;
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
    }

    public void release() {
        stop();
        releaseSurface();
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // Gives a player already started without a surface its picture.
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        releaseSurface();
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
