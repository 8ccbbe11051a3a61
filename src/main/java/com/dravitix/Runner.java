/*
 * Moves the player along the track each frame and decides when it falls. update advances along Y,
 * or along X once direction is non-zero, and asks roadStrip.findRacerNear for the tile underneath.
 * It eases speed toward that tile's pace, updates distance, bonus and visited state, pulls the
 * runner toward the tile's centre line and runs the jump arc. With no tile, or a hazard crossed
 * without a jump, it switches to falling and sinks until it calls onFail. handleSwipe sets the
 * direction and starts jumps, and the skin mirrors the resulting state after each update.
 */
package com.dravitix;

public class Runner extends Node {

    //Character skin
    public CharacterBase skin;

    //Target of the current track
    public RoadTile target;

    //Death effect
    public final BodyPart sprite = new BodyPart();

    //Vertical motion
    public float jumpHeight=0.0f;
    /**
     * Zero means travel along Y; any other value moves along X, scaled and signed by it, and is
     * handed to the skin as turnPhase.
     */
    public float direction =0.0f;
    /**
     * jumpVelocity loses this much each update while jumpHeight gains jumpVelocity, giving a
     * parabolic arc counted in frames.
     */
    public float gravity=0.005f;
    public float jumpVelocity=0.0f, radius = Dimens.runnerRadius;
    public boolean falling=false;
    public boolean jumping=false;

    public int stepCount=0;

    //Horizontal motion
    public float currentSpeed =0;
    public float speedMultiplier=1;


    /**
     * Each call adds the death sprite again before resetRun, so it is meant to run once per
     * runner.
     */
    public void init(){
        GameAssets.sizeActor(sprite, "runer_fail_cross", 0.004125f, true,
                0.5f, 0.5f);
        addGroup(sprite);
        resetRun();
    }

    /**
     * The skin is selected before resetPose runs on it. Position, motion and the death sprite all
     * return to their starting state.
     */
    public void resetRun() {
        speedMultiplier=1.0f;
        skin = HeroRoster.selectLevelScene(skin,this, false);

        //Setup death cross sprite
        sprite.setLocalDepth(10.0f);
        sprite.setScale(0.1f);
        sprite.setAlpha(0);
        sprite.setHidden(true);

        setAlpha(1f);
        direction =0.0f;
        currentSpeed =0;
        radius = Dimens.runnerRadius;
        jumpHeight=0.0f;
        falling=false;
        jumping=false;
        jumpVelocity=0.0f;
        gravity=0.005f;

        setPosition(0,0);
        if (skin!=null) {
            skin.resetPose();
        }

        target=null;
    }

    public void attachSkin(){
        skin = HeroRoster.selectLevelScene(skin,this, true);
    }

    public void update(float deltaTime) {
        // Nothing moves or updates until a gameplay stage exists.
        if (GameState.gameplayStage==null){
            return;
        }

        float prevX=this.getX();
        float prevY=this.getY();


        // The step is currentSpeed in grid units times timeScale and speedScale; e.g. speed 0.1,
        // gridUnit 50 and both scales at 1 move 5 units.
        if (direction==0){
            setY(getY() +
                    currentSpeed*Dimens.gridUnit*GameState.timeScale * GameState.speedScale);
        }
        else {
            setX(getX()+direction*
                    currentSpeed*Dimens.gridUnit*GameState.timeScale * GameState.speedScale);
        }

        if (!falling) {
            RoadTile previousTarget=target;
            target = GameState.gameplayStage.roadStrip.findRacerNear(this);

            if (target!=null) {
                GameState.distance= target.data.distance;

                // In normal play speed eases a tenth of the way to the tile's pace each frame,
                // e.g. 0 toward 1 gives 0.1, then 0.19. The else branch runs only at distance
                // below 1 in world 0, with a combo above 3, when howToPlayPauseForTap is on.
                if (GameState.distance>=1 || GameState.currentWorld!=0 || GameState.combo<=3 || !Dimens.howToPlayPauseForTap) {
                    currentSpeed = (currentSpeed * 9.0f +
                            target.data.pace * HeroRoster.speedMultiplier * PaceControl.currentSpeed) * 0.1f;
                }
                else {
                    JumpHint hint=GameState.gameplayStage.segments.getCurrent();
                    if (hint==null) {
                        currentSpeed = target.data.pace * HeroRoster.speedMultiplier * PaceControl.currentSpeed;
                    }
                    else {
                        // On the tile holding the current hint, speed drops 9 percent per frame
                        // and input is locked. From combo 9 on, speedMultiplier instead decays by
                        // 0.91 per frame toward a floor of 0.4, applied to the full pace.
                        if ((hint.getX() == target.getX()) && (hint.getY() == target.getY())) {
                            if (GameState.combo<9){
                                currentSpeed *= 0.91f;
                                GameState.gameplayStage.touchActive=true;
                                speedMultiplier=1.0f;
                            }
                            else {
                                speedMultiplier = Math.max(0.4f, speedMultiplier * 0.91f);
                                currentSpeed = target.data.pace * HeroRoster.speedMultiplier * PaceControl.currentSpeed * speedMultiplier;
                            }
                            GameState.gameplayStage.inputLocked = true;
                        } else {
                            currentSpeed = target.data.pace * HeroRoster.speedMultiplier * PaceControl.currentSpeed;
                            GameState.gameplayStage.touchActive=false;
                            GameState.gameplayStage.inputLocked = false;
                            speedMultiplier=1.0f;
                        }
                    }
                }

                target.checkCollect(getX(), getY(), radius);
            }

            // On entering a new tile whose distance equals the world's stored stars, that is not a
            // hazard and whose bonusValue beats the stored bonus: the bonus is saved, the
            // secondary view enters and the stage is marked failed.
            if (target!= previousTarget && target!=null){
                //Reached maximum locally?
                if ((int)GameState.distance==GameState.getStars(GameState.currentWorld)
                    && !target.data.hazard && target.data.bonusValue>GameState.getBonus(GameState.currentWorld)){
                    GameState.setBonus(GameState.currentWorld, target.data.bonusValue);

                    SlidePanel slides= GameState.gameplayStage.gameState.secondaryView;
                    if (slides!=null){
                        slides.onEnter();
                    }

                    GameState.gameplayStage.failed=true;
                }

                GameState.gameplayStage.applyLevelData(target);
            }

            // The tile just left is marked visited whenever the target changes, including when the
            // new target is null.
            if (target!= previousTarget && previousTarget!=null){
                previousTarget.markVisited();
            }

            if (target==null){
                playFallSound();
                falling=true;
            }else {
                // Smooth tiles pull the runner a tenth of the way toward the tile's centre across
                // its travel direction each frame; other tiles do so by a fifth only while
                // isTutorialShown is set.
                if (target.data.smooth) {
                    if (direction == 0) {
                        //Y turn
                        setX((getX() * 9.0f + target.getX()) * 0.1f);
                    } else {
                        //X turn
                        setY((getY() * 9.0f + target.getY()) * 0.1f);
                    }
                }
                else if (Dimens.isTutorialShown){
                    if (direction == 0) {
                        //Y turn
                        setX((getX() * 4.0f + target.getX()) * 0.2f);
                    } else {
                        //X turn
                        setY((getY() * 4.0f + target.getY()) * 0.2f);
                    }
                }

                if (target.data.hazard){
                    //Hazard tiles are survived only while jumping
                    if (!jumping) {
                        playFallSound();
                        falling=true;
                        currentSpeed *=0.5f;
                    }
                }
            }

            // Landing clamps jumpHeight to 0 and ends the jump, so the height never goes negative
            // while on the track.
            if (jumping){
                jumpHeight+= jumpVelocity;
                jumpVelocity-=gravity;

                if (jumpHeight<=0){
                    jumpHeight=0;
                    jumping =false;
                }
            }

        }
        else{
            //Stop movement
            currentSpeed =0;

            // Falling keeps the same arc without a floor: a jump still rising above height 1 is
            // halved. Once jumpHeight reaches -0.95 it is clamped, and each later update calls
            // onFail again while still falling.
            jumpHeight+= jumpVelocity;
            jumpVelocity-=gravity;

            if (jumpHeight>1 && jumpVelocity>0){
                jumpVelocity*=0.50f;
            }

            if (jumpHeight<=-0.95f){
                jumpHeight=-0.95f;

                if (GameState.gameplayStage!=null){
                    GameState.gameplayStage.onFail();
                }
            }
        }

        if (skin!=null) {
            // Skin scale follows the jump, capped at 2: jumpHeight 0.3 gives 1.3, and the fall
            // clamp of -0.95 gives 0.05.
            skin.setScale(Math.min(2.0f, jumpHeight + 1.0f));
            skin.turnPhase = direction;
            skin.speed = currentSpeed;
            skin.turning = jumping;
            skin.stopped = falling;
            skin.update();
        }

        // The delta includes both the travel step and the centre-line pull of this update.
        GameState.deltaX =getX()-prevX;
        GameState.deltaY =getY()-prevY;
    }

    @Override
    public void act (float delta) {

    }

    public void translate(float deltaX, float deltaY) {
        setX(getX() + deltaX);
        setY(getY() + deltaY);
        if (skin != null) {
            skin.placeShadow();
        }
    }

    public void handleSwipe(JumpHint swipe) {
        if (!falling) {
            direction =swipe.angle;

            //At the very start - make sure the angle is properly synced
            if (GameState.distance<1 && GameState.currentWorld==0){
                update(0);
            }


            if (swipe.sideTag.equals("Jump") && target != null) {
                // Launch velocity is gravity times jumpDistance over the per-frame step without
                // time scales; e.g. gravity 0.005, jumpDistance 2, speed 0.1 and gridUnit 50 give
                // 0.002.
                jumpVelocity = (gravity * target.data.jumpDistance)/ (currentSpeed *Dimens.gridUnit);
                jumping =true;
            }

            if (skin != null) {
                skin.playSound(swipe.sideTag);
                if (!swipe.sideTag.equals("Jump")) {
                    // turnPhase still holds the previous direction from the last update, so
                    // facingRight is set when the turn goes to a smaller value; jumps keep the
                    // current facing.
                    skin.facingRight = skin.turnPhase > direction;
                }

            }
            GameState.addBonusScore();
        }
    }

    private void playFallSound() {
        if (skin ==null){
            return;
        }

        if (!skin.legsVisible){
            SoundManager.playSound("fall");
        }else{
            SoundManager.playSound("fall2");
        }
    }

    /**
     * Shown only while falling and once jumpHeight is at or below -0.2. Alpha then eases halfway
     * to 1 per call (0, 0.5, 0.75) and the scale follows the alpha, so the cross grows in.
     */
    public void showDeathEffect() {
        if (!falling){
            return;
        }

        if (jumpHeight>-0.2f) {
            return;
        }
        sprite.setHidden(false);
        sprite.setAlpha((sprite.getAlpha()*1.0f+1.0f)*0.5f);
        sprite.setRotationRadians(-GameState.tiltAngle);
        sprite.setScale(sprite.getAlpha());
    }

}
