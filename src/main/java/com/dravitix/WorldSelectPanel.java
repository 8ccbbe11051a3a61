/*
 * Shows one world's card on a world selection screen as a MenuButton that holds three switchable
 * child groups: a locked plate, a progress view with a bar, and a video-unlock view.
 * setWorld(index) builds every child node once, sets the inherited shake and level fields, and
 * then calls refresh(). refresh() asks isBlocked() which view to show and then calls detach() to
 * fill the label texts. isBlocked() also writes currentCount and requiredCount, which detach()
 * reads, so the two must run in that order. After hide() clears the children and sets disposed,
 * refresh() and detach() do nothing.
 */
package com.dravitix;

import android.util.Log;

import com.badlogic.gdx.Gdx;

public class WorldSelectPanel extends MenuButton {
    /**
     * Picks the branch in isBlocked() for indices 1 to 3, and index 1000 adds the heart and
     * rewards view.
     */
    public int worldIndex = 0;
    public TextLabel titleLabel = new TextLabel("World A", 8732930, 1.0f, "Helvetica");
    public TextLabel objectiveLabel = new TextLabel("Collect 1000 gems", 8732930, 0.66f, "Helvetica");
    public TextLabel videoLabelA = new TextLabel("Progress: 10 / 1000", 8732930, 0.66f, "Helvetica");
    public TextLabel videoLabelB = new TextLabel("Progress: 10 / 1000", 8732930, 0.66f, "Helvetica");
    public TextLabel unlockCountLabel = new TextLabel("13 / 10000", 8732930, 0.43f, "Helvetica");
    public TextLabel countLabel = new TextLabel("13 / 10000", 8732930, 0.53f, "Helvetica");
    public Node plateGroup = new Node();
    public Node actionGroup = new Node();
    public Node videoGroup = new Node();
    public final BodyPart plateImage = new BodyPart();
    public final BodyPart videoIcon = new BodyPart();
    public final BodyPart playIcon = new BodyPart();
    public BodyPart progressTrack = new BodyPart();
    public BodyPart progressFill = new BodyPart();
    /**
     * requiredCount and currentCount are written only in some branches of isBlocked(). In every
     * other case they keep their last values, which start at 0.
     */
    public int requiredCount = 0;
    public int currentCount = 0;
    public String titleKey = "";
    public String objectiveKey = "";
    /**
     * Stays at -1 until detach() runs for world 1000.
     */
    public int rewardCount = -1;
    public static final float fillWidth = Dimens.scaleToTrack(236.0f);
    public static final float fillHeight = Dimens.scaleToTrack(7.0f);
    public static final float trackWidth = Dimens.scaleToTrack(234.0f);
    public static final float trackHeight = Dimens.scaleToTrack(5.0f);
    /**
     * The title's Y value depends on the view: lockedY for the progress view and the two-line
     * video layout, hiddenY for the plate view and the one-line video layout. Each value is
     * rounded to a whole pixel.
     */
    public static final float hiddenY = Math.round(Dimens.scaleToTrack(-35.0f));
    public static final float lockedY = Math.round(Dimens.scaleToTrack(-30.0f));
    public static final float topY = Math.round(Dimens.scaleToTrack(15.0f));
    public static final float plateX = Dimens.scaleToTrack(256.0f);
    public static final float plateWidth = Dimens.scaleToTrack(127.0f);
    public static final float plateHeight = Dimens.scaleToTrack(130.0f);
    public static final float panelWidth = Dimens.scaleToTrack(678.0f);
    public static final float panelHeight = Dimens.scaleToTrack(130.0f);
    public static float menuOffsetX = Dimens.scaleToTrack(-164.0f);
    public static float lineWidth = Dimens.scaleToTrack(3.0f);
    public int totalRaces = 0;
    public int heartCount = 0;
    /**
     * Set only by hide(). It guards refresh(), detach() and hide() itself, so the teardown runs at
     * most once.
     */
    public boolean disposed = false;
    /**
     * Becomes true only at the end of setWorld(). This is after the first refresh() has already
     * run.
     */
    public boolean initialized = false;
    public TextLabel progressLabel = new TextLabel("Progress: 10 / 1000", 8732930, 0.66f, "Helvetica");
    public Node rewardGroup = new Node();
    public Node rewardInfoGroup = new Node();
    public int previousRewardCount = -1;
    public float rewardAnimationTime = 0.0f;

    public void setWorld(int index) {
        this.worldIndex = index;
        // The title key uses the world's entry in Dimens.gradeLetters. World 0 and any negative
        // index get no objective key text.
        this.titleKey = "W_world" + Dimens.gradeLetters.get(this.worldIndex);
        this.objectiveKey = this.worldIndex <= 0 ? "" : "DG_WORLDS_tLocked" + Dimens.gradeLetters.get(this.worldIndex);
        // This is one less than the world's totalDistanceByRace entry. For example, an entry of 11
        // gives 10 races, and a missing entry gives -1.
        this.totalRaces = Dimens.totalDistanceByRace.get(this.worldIndex, 0) - 1;
        // Takes 259/1280 of trackPixelLength; a length of 1280 gives 259. Only the icon Y offsets
        // below use it: the play icon sits half of it down, and the video icon sits 20 further
        // down.
        float panelX = ((Dimens.trackPixelLength) * 259) / 1280;
        Log.d("height", "cook: " + panelX + "----" + (70 * Dimens.viewportWidth) / 720);

        // The button is 310/720 of viewportWidth wide and 259/1280 of trackPixelLength high. For
        // example, a 720-wide viewport gives a width of 310.
        super.initSimple("MenuWorldsPlay", (310 * Dimens.viewportWidth) / 720, (259 * Dimens.trackPixelLength) / 1280, "World_" + index, "", true);
        topGroup.addGroup(this.plateGroup);
        topGroup.addGroup(this.actionGroup);
        topGroup.addGroup(this.videoGroup);
        this.plateImage.setSprite(GameAssets.getSprite("gui_worlds_plate_l"));
        this.playIcon.setSprite(GameAssets.getSprite("play"));
        this.videoIcon.setSprite(GameAssets.getSprite("ic_video"));
        this.plateImage.setSize(plateWidth, plateHeight);
        // Both icons are squares of 70/720 of viewportWidth, so a 1440-wide viewport gives 140 by
        // 140.
        this.playIcon.setSize((70 * Dimens.viewportWidth) / 720, (70 * Dimens.viewportWidth) / 720);
        this.videoIcon.setSize((70 * Dimens.viewportWidth) / 720, (70 * Dimens.viewportWidth) / 720);
        this.plateImage.setX(plateX);
        this.playIcon.setX(0);
        this.playIcon.setY(-panelX / 2);
        this.videoIcon.setX(0);
        this.videoIcon.setY(-panelX / 2 - 20);
        this.plateGroup.addGroup(this.plateImage);
        this.actionGroup.addGroup(this.playIcon);
        this.videoGroup.addGroup(this.videoIcon);
        this.titleLabel.setY(Math.round(Dimens.scaleToTrack(15.0f)));
        topGroup.addGroup(this.titleLabel);
        // progressLabel's Y must be set before the objective and video labels, because they copy
        // it.
        this.progressLabel.setY(Math.round(Dimens.scaleToTrack(-75.0f)));
        this.actionGroup.addGroup(this.progressLabel);
        this.objectiveLabel.setY(this.progressLabel.getY());
        this.plateGroup.addGroup(this.objectiveLabel);
        this.unlockCountLabel.setX(Math.round(Dimens.scaleToTrack(256.0f)));
        this.unlockCountLabel.setY(Math.round(Dimens.scaleToTrack(-47.0f)));
        this.plateGroup.addGroup(this.unlockCountLabel);
        this.videoLabelA.setY(this.progressLabel.getY());
        this.videoGroup.addGroup(this.videoLabelA);
        this.videoLabelB.setY(this.progressLabel.getY());
        this.videoGroup.addGroup(this.videoLabelB);
        this.countLabel.setX(Math.round(Dimens.scaleToTrack(0.0f)));
        this.countLabel.setY(Math.round(Dimens.scaleToTrack(-110.0f)));
        this.videoGroup.addGroup(this.countLabel);
        // The track and the fill use the same white dot sprite and are told apart by setColorHex
        // tinting. The track is also drawn 2 units shorter than trackHeight.
        this.progressTrack.setSprite(GameAssets.getSprite("gui_dot_white"));
        this.progressFill.setSprite(GameAssets.getSprite("gui_dot_white"));
        this.progressTrack.setColorHex(8732930);
        this.progressFill.setColorHex(7460164);
        this.progressTrack.setSize(trackWidth, trackHeight - 2.0f);
        this.progressFill.setSize(fillWidth, fillHeight);
        // An X origin ratio of 0 anchors each bar at its left edge, so refresh()'s setScaleX grows
        // the fill to the right. Placing it at -width/2 centres the unscaled bar.
        this.progressTrack.setOriginRatioX(0);
        this.progressFill.setOriginRatioX(0);
        this.progressTrack.setX((-trackWidth) * 0.5f);
        // The bar sits 36.67/1280 of trackPixelLength below centre, which is 36.67 for a length of
        // 1280.
        float trackY = (36.67f * Dimens.trackPixelLength) / 1280;
        this.progressTrack.setY(-trackY);
        this.progressFill.setX((-fillWidth) * 0.5f);
        this.progressFill.setY(-trackY);
        this.actionGroup.addGroup(this.progressTrack);
        this.actionGroup.addGroup(this.progressFill);
        // World 1000 also gets a heart icon with the current lives count, which detach() shows.
        if (this.worldIndex == 1000) {
            this.actionGroup.addGroup(this.rewardGroup);
            this.rewardGroup.addGroup(this.rewardInfoGroup);
            // The reward group is placed at 0.7 of progressLabel's Y, rounded.
            this.rewardGroup.setY(Math.round(this.progressLabel.getY() * 0.7f));
            float iconSize = Dimens.scaleToTrack(64.0f);
            BodyPart iconImage = new BodyPart(GameAssets.findSprite("popups_survival_heart_ss"));
            // The heart is a square 0.7 of the scaled 64 unit size. Its count label sits right of
            // it, at 0.6 of the heart's width past its X.
            iconImage.setWidth(0.7f * iconSize);
            iconImage.setHeight(iconImage.getWidth());
            iconImage.setX(0.5f * iconSize);
            TextLabel countLabel = new TextLabel(16729156, 0.9f, 8, "Helvetica Bold", Integer.toString(SurvivalController.lives));
            countLabel.setX(iconImage.getX() + (iconImage.getWidth() * 0.6f));
            countLabel.setY(Math.round((-iconSize) * 0.25f));
            // detach() finds this label through findActor using the name "txt". It starts fully
            // transparent, and detach() sets its alpha to 1.
            countLabel.setName("txt");
            this.rewardInfoGroup.addGroup(iconImage);
            this.rewardInfoGroup.addGroup(countLabel);
            this.rewardInfoGroup.setLocalDepth(1.5f);
            this.heartCount = 0;
            this.rewardInfoGroup.setAlpha(0);
        }
        // The action group gets a higher local depth than the plate and video groups. Inside the
        // action group, the fill's 1.2 is above the track's 1.1.
        this.plateGroup.setLocalDepth(1.0f);
        this.videoGroup.setLocalDepth(1.01f);
        this.actionGroup.setLocalDepth(2.0f);
        this.plateImage.setLocalDepth(1.0f);
        this.videoIcon.setLocalDepth(1.0f);
        this.playIcon.setLocalDepth(1.0f);
        this.titleLabel.setLocalDepth(1.0f);
        this.objectiveLabel.setLocalDepth(1.0f);
        this.unlockCountLabel.setLocalDepth(1.0f);
        this.videoLabelA.setLocalDepth(1.0f);
        this.videoLabelB.setLocalDepth(1.0f);
        this.countLabel.setLocalDepth(1.0f);
        this.progressLabel.setLocalDepth(1.0f);
        this.progressTrack.setLocalDepth(1.1f);
        this.progressFill.setLocalDepth(1.2f);
        // The inherited level index follows the world index. The card gets a shake amplitude of
        // 0.15 and a tilt amplitude of 0.125, and its press sound is turned off.
        this.levelIndex = this.worldIndex;
        this.scaleAmplitude = 0.15f;
        this.tiltAmplitude = 0.125f;
        this.playSound = false;
        setDepth(10.0f);
        // On wide screens the whole card is scaled by Dimens.perspectiveScale(1.0f).
        if (Dimens.isWideScreen) {
            setScale(Dimens.perspectiveScale(1.0f));
        }
        // This first refresh() runs while initialized is still false.
        refresh();
        this.initialized = true;
    }

    /**
     * Does nothing once hide() has run. When isBlocked() is true, the progress view shows.
     * Otherwise a positive worldUnlockVideosNeeded entry shows the video view, and anything else shows the
     * disabled plate view.
     */
    public void refresh() {
        if (!this.disposed) {
            if (isBlocked()) {
                this.plateGroup.setHidden(true);
                this.videoGroup.setHidden(true);
                this.actionGroup.setHidden(false);
                this.titleLabel.setY(lockedY);
                // The fill scale is min(totalRaces, stars) / totalRaces, which caps it at 1. With
                // 10 races, 4 stars give 0.4 and 15 stars give 1.0.
                this.progressFill.setScaleX(Math.min((float) this.totalRaces, (float) GameState.getStars(this.worldIndex)) / this.totalRaces);
                // The panel shakes only while the world has neither stars nor bonus. This also
                // sets the global LayoutConfig.freshWorldShown, which is not cleared here.
                if (GameState.getStars(this.worldIndex) == 0 && GameState.getBonus(this.worldIndex) == 0) {
                    LayoutConfig.freshWorldShown = true;
                    this.shakeEnabled = true;
                    this.scaleAmplitude = 0.15f;
                } else {
                    this.shakeEnabled = false;
                }
                // The progress view and the video view enable the button, and only the plate view
                // disables it.
                setDisabled(false);
            } else if (Dimens.worldUnlockVideosNeeded.get(this.worldIndex, 0) > 0) {
                this.videoGroup.setHidden(false);
                this.plateGroup.setHidden(true);
                this.actionGroup.setHidden(true);
                // The video view shakes only while PlatformBridge.instance.isLoaded() is true, and
                // it uses a smaller 0.05 amplitude.
                this.shakeEnabled = PlatformBridge.instance.isLoaded();
                setDisabled(false);
                this.scaleAmplitude = 0.05f;
            } else {
                this.plateGroup.setHidden(false);
                this.actionGroup.setHidden(true);
                this.videoGroup.setHidden(true);
                this.titleLabel.setY(hiddenY);
                this.shakeEnabled = false;
                setDisabled(true);
            }
            // This runs after every branch, so the labels use the counts that isBlocked() has just
            // written.
            detach();
        }
    }

    /**
     * Besides the returned GameState.isUnlocked value, this fills currentCount and
     * requiredCount for detach(). A worldUnlockVideosNeeded entry takes priority over the world-specific
     * branches.
     */
    private boolean isBlocked() {
        // The video branch writes the video counts and then falls through to GameState.isUnlocked
        // at the end.
        if (Dimens.worldUnlockVideosNeeded.get(this.worldIndex, 0) > 0) {
            this.currentCount = GameState.worldUnlockVideos.get(this.worldIndex, 0);
            this.requiredCount = Dimens.worldUnlockVideosNeeded.get(this.worldIndex, 0);
        } else if (this.worldIndex == 1) {
            this.currentCount = GameState.sumLevelStars();
            this.requiredCount = Dimens.worldBUnlockLevel;
            return GameState.isUnlocked(this.worldIndex);
        } else if (this.worldIndex == 2) {
            // Above 1,000,000 distanceHits, this returns true at once. It skips both the count
            // update and GameState.isUnlocked, so the counts keep their previous values.
            if (GameState.distanceHits > 1000000) {
                return true;
            }
            this.currentCount = GameState.distanceHits;
            this.requiredCount = Dimens.worldCGems;
            return GameState.isUnlocked(this.worldIndex);
        } else if (this.worldIndex == 3) {
            // World 3 compares the total level stars with Dimens.worldDUnlockLevel.
            this.currentCount = GameState.sumLevelStars();
            this.requiredCount = Dimens.worldDUnlockLevel;
        }
        // Any other world, such as 0 or 1000, leaves both counts unchanged.
        return GameState.isUnlocked(this.worldIndex);
    }

    @Override
    public void hide() {
        if (!this.disposed) {
            // The three child groups are emptied before topGroup, and disposed is set before
            // super.hide(). Because of this, a second call does nothing.
            this.actionGroup.removeAllChildren();
            this.plateGroup.removeAllChildren();
            this.videoGroup.removeAllChildren();
            topGroup.removeAllChildren();
            this.disposed = true;
            super.hide();
        }
    }

    public void detach() {
        if (!this.disposed) {
            this.titleLabel.setText(Localizer.translate(this.titleKey));
            // Each "$" in the objective text is replaced by requiredCount. For example, "Collect $
            // gems" with 1000 becomes "Collect 1000 gems".
            this.objectiveLabel.setText(Localizer.translate(this.objectiveKey).replace("$", Integer.toString(this.requiredCount)));
            if (this.worldIndex == 1000) {
                // For world 1000, the heart label shows SurvivalController.lives, and the progress
                // text shows min(totalRaces, stars). With 12 stars and 10 races, this reads "10 /
                // 10".
                this.heartCount = SurvivalController.lives;
                ((TextLabel) this.rewardInfoGroup.findActor("txt")).setText(Integer.toString(this.heartCount));
                this.rewardInfoGroup.setAlpha(1);
                this.rewardCount = GameState.getStars(this.worldIndex);
                this.progressLabel.setText(Localizer.translate("DG_WORLDS_tRewards").replace("$", Math.min(this.totalRaces, this.rewardCount) + " / " + this.totalRaces));
            } else {
                // Other worlds show stars + 1, capped at totalRaces. With 3 stars and 10 races,
                // this reads "4 / 10".
                this.progressLabel.setText(Localizer.translate("DG_WORLDS_tProgress").replace("$", Math.min(this.totalRaces, GameState.getStars(this.worldIndex) + 1) + " / " + this.totalRaces));
            }
            Log.d("valueLock", "txtUpdates: " + this.currentCount);
            this.unlockCountLabel.setText(this.currentCount + " / " + this.requiredCount);
            // The video texts are filled only while videoGroup is visible. A requirement of
            // exactly 1 uses the singular keys, and any other value uses the plural keys.
            if (!this.videoGroup.isInvisible()) {
                if (Dimens.worldUnlockVideosNeeded.get(this.worldIndex, 0) == 1) {
                    this.videoLabelA.setText(Localizer.translate("DG_WORLDS_tVideoA_single").replace("$", "" + Dimens.worldUnlockVideosNeeded.get(this.worldIndex, 0)));
                    this.videoLabelB.setText(Localizer.translate("DG_WORLDS_tVideoB_single").replace("$", "" + Dimens.worldUnlockVideosNeeded.get(this.worldIndex, 0)));
                } else {
                    this.videoLabelA.setText(Localizer.translate("DG_WORLDS_tVideoA_plural").replace("$", "" + Dimens.worldUnlockVideosNeeded.get(this.worldIndex, 0)));
                    this.videoLabelB.setText(Localizer.translate("DG_WORLDS_tVideoB_plural").replace("$", "" + Dimens.worldUnlockVideosNeeded.get(this.worldIndex, 0)));
                }
                // If the second video line translates to nothing, the one-line layout is used: the
                // title goes to hiddenY and both lines go to progressLabel's Y. Otherwise the
                // lines sit at -58.5 and -84.5, scaled, with the title at lockedY.
                if (this.videoLabelB.getText().isEmpty()) {
                    this.titleLabel.setY(hiddenY);
                    this.videoLabelA.setY(this.progressLabel.getY());
                    this.videoLabelB.setY(this.progressLabel.getY());
                } else {
                    this.titleLabel.setY(lockedY);
                    this.videoLabelA.setY(Math.round(Dimens.scaleToTrack(-58.5f)));
                    this.videoLabelB.setY(Math.round(Dimens.scaleToTrack(-84.5f)));
                }
                TextLabel textLabel = this.countLabel;
                // The text is built now from this call's counts. countLabel keeps its old text
                // until the posted runnable runs.
                final StringBuilder sb = new StringBuilder();
                sb.append(this.currentCount);
                sb.append(" / ");
                sb.append(this.requiredCount);
                // The label text is set on the rendering thread
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        WorldSelectPanel.this.countLabel.setText(sb.toString());
                    }
                });
            }
        }
    }
}
