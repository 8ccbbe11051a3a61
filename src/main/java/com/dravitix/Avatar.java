/*
 * Shows a user's picture as a square image child, choosing between a per-user file p<id>.png and a
 * shared default user.png in local storage. loadAvatar resets state and uses a cached texture if
 * one exists. Otherwise it loads one through loadTexture, and for a non-default user with no local
 * picture it starts a download whose callback only sets needsRefresh. act then reloads the texture
 * on its next call, so the file written by the download is picked up outside the callback.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class Avatar extends Node {
    public boolean needsRefresh = false;
    public float imageSize = 0.0f;
    public final BodyPart image = new BodyPart();
    public boolean usingDefault = true;
    public float angle = 0.0f;
    public int state = 0;
    public String userId = "user";
    public String texturePath = "user";

    public void loadAvatar(String userId) {
        this.imageSize = 0.0f;
        this.state = 0;
        this.angle = 0.0f;
        this.usingDefault = true;
        this.userId = userId;
        if (!userId.equals("user")) {
            this.usingDefault = false;
        }
        // Cached pictures are keyed by the user id, so a hit skips file access and any download.
        Texture cached = GameAssets.getCachedTexture(userId);
        if (cached != null) {
            this.image.setTexture(cached);
        } else {
            // On a miss the best texture available now is shown at once: the user's picture if its
            // file exists, else the default.
            Texture defaultTexture = loadTexture();
            if (userId.equals("user")) {
                if (defaultTexture != null) {
                    this.image.setTexture(defaultTexture);
                }
                this.usingDefault = true;
            } else {
                if (defaultTexture != null) {
                    this.image.setTexture(defaultTexture);
                }
                // A download starts only when no picture file exists locally; if loadTexture
                // already found one, nothing is fetched.
                if (!Gdx.files.local("p" + userId + ".png").exists()) {
                    PictureLoader.loadFacebookAvatar(userId, new Runnable() {
                        @Override
                        public final void run() {
                            Avatar.this.markDirty();
                        }
                    });
                }
            }
        }
        addGroup(this.image);
        // Size starts at Dimens.gridUnit; act reapplies the stored imageSize after swapping
        // textures, so the new texture keeps the same square.
        setImageSize(Dimens.gridUnit);
        applyDepth(1.0f, 1.0f);
    }

    public void markDirty() {
        this.needsRefresh = true;
    }

    @Override
    public void act(float delta) {
        if (this.needsRefresh) {
            Texture texture = loadTexture();
            if (texture != null) {
                this.image.setTexture(texture);
                setImageSize(this.imageSize);
            }
            // The flag clears even when loading returned null, so a failed reload is not retried
            // on every frame.
            this.needsRefresh = false;
        }
    }

    public void clearContent() {
        removeAllChildren();
    }

    public void setImageSize(float size) {
        this.imageSize = size;
        this.image.setWidth(size);
        // Height copies the width just set, keeping the image square.
        this.image.setHeight(this.image.getWidth());
    }

    public void applyDepth(float depth, float scale) {
        setLocalDepth(depth);
    }

    /**
     * Prefers p<id>.png, otherwise user.png, which is first copied from the internal asset into
     * local storage through writeAvatarPng so it gets the same padded layout. Returns null when
     * the file is missing or the Texture cannot be built.
     */
    private Texture loadTexture() {
        boolean usePicture;
        if (Gdx.files.local("p" + this.userId + ".png").exists()) {
            this.texturePath = "p" + this.userId + ".png";
            usePicture = true;
        } else {
            if (!Gdx.files.local("user.png").exists()) {
                PictureLoader.writeAvatarPng("user", new Pixmap(Gdx.files.internal("user.png")), null);
            }
            this.texturePath = "user.png";
            usePicture = false;
        }
        if (Gdx.files.local(this.texturePath).exists()) {
            // For example, userId "42" with p42.png present uses key "42", the same key loadAvatar
            // looks up; the default uses key "user.png".
            String cacheKey = usePicture ? this.userId : this.texturePath;
            Texture cachedTexture = GameAssets.getCachedTexture(cacheKey);
            if (cachedTexture != null) {
                return cachedTexture;
            }
            try {
                Texture texture = new Texture(Gdx.files.local(this.texturePath));
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                // Pictures found as p<id>.png are cached under the user id; the default texture
                // is cached once under its own path and shared.
                GameAssets.cacheTexture(cacheKey, texture);
                return texture;
            } catch (Exception e) {
                // Any failure while building the texture yields null, and callers then keep
                // whatever texture is already set.
                return null;
            }
        }
        return null;
    }
}
