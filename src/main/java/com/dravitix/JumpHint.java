/*
 * Pooled turn marker that cross-fades a no-jump icon into a jump icon, both tilted by the turn
 * angle. activate() resets the flags and the starting look, and startFade() and startDismiss()
 * switch modes. tick() runs each frame: fading eases toward full opacity and scale, dismissing
 * fades the hint out and returns it to ObjectRegistry.jumpHintPool, and reaching the trigger
 * distance reports to the world view.
 */
package com.dravitix;

public class JumpHint extends Node {

    // fields
    public boolean active = false;
    public float angle = 0.0f;
    public boolean ending = false;
    public boolean fading = false;
    public final BodyPart jumpIcon = new BodyPart();
    public final BodyPart noJumpIcon = new BodyPart();
    public float triggerPos = -1;
    public boolean dismissing = false;
    public int triggerIndex = -1;
    public String sideTag = "";

    public JumpHint () {
        // display icon for jump
        jumpIcon.setSprite(GameAssets.getSprite("jump_turn"));
        jumpIcon.setWidth(Dimens.laneWidth);
        jumpIcon.setHeight(jumpIcon.getWidth());
        jumpIcon.setLocalDepth(0f);
        // display icon for no jump
        noJumpIcon.setSprite(GameAssets.getSprite("no_jump_turn"));
        noJumpIcon.setWidth(jumpIcon.getWidth());
        noJumpIcon.setHeight(jumpIcon.getWidth());
        noJumpIcon.setLocalDepth(0f);
        addGroup(noJumpIcon);
        addGroup(jumpIcon);
    }

    public void activate (float jumpPoint, int turnIndex,
    String side, float turnAngle) {
        active = false;
        fading = false;
        dismissing = false;
        ending = false;
        sideTag = side;
        angle = turnAngle;
        triggerPos = jumpPoint;
        triggerIndex = turnIndex;
        // default
        jumpIcon.setHidden(true);
        jumpIcon.setAlpha(0.0f);
        noJumpIcon.setHidden(false);
        noJumpIcon.setAlpha(1.0f);
        // tilt according to direction
        jumpIcon.setRotationRadians(-angle * 3.1415927f * 0.5f);
        noJumpIcon.setRotationRadians(jumpIcon.getRotationRadians());
        // scale and fade
        setScaleX(0.8f);
        setScaleY(getScaleX());
        setAlpha(0.7f);
    }

    public void startFade () {
        fading = true;
    }

    public void startDismiss () {
        ending = true;
        dismissing = true;
        fading = false;
    }

    public void tick () {
        if (fading) {
            if (jumpIcon.isInvisible()) {
                jumpIcon.setHidden(false);
            }
            // Closes a tenth of the gap to 1 per tick (0 becomes 0.1, then 0.19); the no-jump icon
            // takes the remainder, so the two sum to 1.
            jumpIcon.setAlpha((jumpIcon.getAlpha() * 9.0f + 1.0f) * 0.1f);
            noJumpIcon.setAlpha(1.0f - jumpIcon.getAlpha());
            setScaleX((getScaleX() * 9.0f + 1.0f) * 0.1f);
            setScaleY(getScaleX());
            setAlpha((getAlpha() * 9.0f + 1.0f) * 0.1f);
        }
        // return to pool
        if (dismissing) {
            // Starting from 0.7, alpha falls below 0.02 after ten ticks, when the hint is freed
            // and detached.
            setAlpha(getAlpha() * 0.7f);
            if (getAlpha() < 0.02f) {
                ObjectRegistry.jumpHintPool.free(this);
                removeFromParent();
            }
        }
        // past the hint
        if (!ending &&
        ((int)GameState.distance) == ((int)triggerPos) &&
        !GameMain.instance.worldView.gameState.active && GameState.currentIndex > triggerIndex) {
            // Both positions are truncated to int, so this can fire on every tick within that
            // whole unit while the game state is inactive and currentIndex is past triggerIndex;
            // startDismiss() stops it through ending.
            GameMain.instance.worldView.onJumpHintPassed();
        }
    }

    @Override
    public void reset () {
    }
}
