/*
 * A popup that, when shown, slides in, sets a translated header and close button, and lays out
 * three message lines. For each of heroes 14 and 15 that HeroRoster.isAffordable reports false, it
 * adds a pet icon carrying a name label and a hidden OK badge. It then queues both heroes for
 * unlock and saves progress, whether or not their icons were added. After show, tick counts
 * badgeDelay down and then grows each badge toward full size; dispose detaches the icons' children
 * before the base disposal.
 */
package com.dravitix;

public class StarterPackDialog extends PopupDialog
{
    public BodyPart petIconA;
    public BodyPart petIconB;
    public BodyPart okButtonA;
    public BodyPart okButtonB;

    /**
     * The font scale is read when the dialog is constructed, so the language should already be
     * loaded and set by then.
     */
    public final TextLabel messageLabelA = new TextLabel(0x4E6AA2, Localizer.getFontScale() * 1.0f, 1, "Helvetica Bold");
    public final TextLabel messageLabelB = new TextLabel(0x4E6AA2, Localizer.getFontScale() * 1.0f, 1, "Helvetica");
    public final TextLabel messageLabelC = new TextLabel(0x4E6AA2, Localizer.getFontScale() * 1.0f, 1, "Helvetica");

    /**
     * Number of ticks to wait before the badges start to appear.
     */
    public int badgeDelay;

    public StarterPackDialog()
    {
        badgeDelay = 30;
    }

    @Override
    public void show()
    {
        super.show();

        SoundManager.playSound("dialogue_shown");
        GameSync.sync();

        final float w = Dimens.trackPixelLength * 0.45f;
        slideInLeft(w, w);

        setHeader(Localizer.translate("DG_STARTERPACK_header"));

        addCloseButton();

        if (!HeroRoster.isAffordable(14))
        {
            petIconA = new BodyPart();
            petIconA.setRegionByName("popups_update1_reward_pet");
            petIconA.setWidth(Dimens.trackPixelLength * 0.159f);
            petIconA.setHeight(petIconA.getWidth());

            okButtonA = new BodyPart();
            okButtonA.setRegionByName("gui_game_ok");
            // The badge is 48% of the icon width and is offset right and down by 45% of its own
            // width; it starts hidden at scale 0.1 so tick can grow it.
            okButtonA.setWidth(petIconA.getWidth() * 0.6f * 0.8f);
            okButtonA.setHeight(okButtonA.getWidth());
            okButtonA.setX(okButtonA.getWidth() * 0.45f);
            okButtonA.setY(-okButtonA.getWidth() * 0.45f);
            petIconA.addGroup(okButtonA);
            okButtonA.setHidden(true);
            okButtonA.setScaleX(0.1f);
            okButtonA.setScaleY(0.1f);

            TextLabel helpText = new TextLabel(0x90A4AE, 0.6f, 1, "Helvetica");
            helpText.setText(Localizer.translate("DG_STARTERPACK_petNameA"));
            helpText.setY(-petIconA.getWidth() * 0.66f * 0.8f);
            petIconA.addGroup(helpText);
            // The name label at 1020 and the badge at 1003 get higher local depths than the icon
            // at 1001.
            helpText.setLocalDepth(1020);

            petIconA.setLocalDepth(1001);
            okButtonA.setLocalDepth(1003);
        }
        if (!HeroRoster.isAffordable(15))
        {
            petIconB = new BodyPart();
            petIconB.setRegionByName("popups_update2_reward_pet");
            petIconB.setWidth(Dimens.trackPixelLength * 0.159f);
            petIconB.setHeight(petIconB.getWidth());

            okButtonB = new BodyPart();
            okButtonB.setRegionByName("gui_game_ok");
            okButtonB.setWidth(petIconB.getWidth() * 0.6f * 0.8f);
            okButtonB.setHeight(okButtonB.getWidth());
            okButtonB.setX(okButtonB.getWidth() * 0.45f);
            okButtonB.setY(-okButtonB.getWidth() * 0.45f);
            petIconB.addGroup(okButtonB);
            okButtonB.setHidden(true);
            okButtonB.setScaleX(0.1f);
            okButtonB.setScaleY(0.1f);

            TextLabel helpText = new TextLabel(0x90A4AE, 0.6f, 1, "Helvetica");
            helpText.setText(Localizer.translate("DG_STARTERPACK_petNameB"));
            helpText.setY(-petIconB.getWidth() * 0.66f * 0.8f);
            petIconB.addGroup(helpText);
            helpText.setLocalDepth(1020);

            petIconB.setLocalDepth(1001);
            okButtonB.setLocalDepth(1003);
        }

        messageLabelA.setText(Localizer.translate("DG_STARTERPACK_messageA"));
        messageLabelB.setText(Localizer.translate("DG_STARTERPACK_messageB"));
        messageLabelC.setText(Localizer.translate("DG_STARTERPACK_messageC"));

        // The first line sits at half of slideY minus marginB, and each following line is marginA
        // lower, rounded to whole pixels.
        messageLabelA.setY(Math.round(slideY * 0.5f - marginB));
        messageLabelB.setY(Math.round(messageLabelA.getY() - marginA));
        messageLabelC.setY(Math.round(messageLabelB.getY() - marginA));

        if (petIconA != null)
        {
            // The icons sit 2.4 button heights below the second message line.
            petIconA.setY(messageLabelB.getY() - buttonHeight * 2.4f);
            footerGroup.addGroup(petIconA);
        }
        if (petIconB != null)
        {
            petIconB.setY(messageLabelB.getY() - buttonHeight * 2.4f);
            footerGroup.addGroup(petIconB);
        }

        // With both icons present, they are placed half an icon width either side of centre; a
        // single icon keeps its x.
        if (petIconA != null && petIconB != null)
        {
            petIconA.setX(-petIconA.getWidth() * 0.5f);
            petIconB.setX(petIconB.getWidth() * 0.5f);

        }
        footerGroup.addGroup(messageLabelA);
        footerGroup.addGroup(messageLabelB);
        footerGroup.addGroup(messageLabelC);

        messageLabelA.setLocalDepth(1020);
        messageLabelB.setLocalDepth(1020);
        messageLabelC.setLocalDepth(1020);

        // Both heroes are queued even when their icons were not shown, and the queuing happens
        // before saveProgress runs.
        HeroRoster.queueUnlock(14);
        HeroRoster.queueUnlock(15);

        SaveManager.saveProgress();
    }

    @Override
    public void tick()
    {
        // With badgeDelay at 30, the badges first change on the 31st tick, when the counter
        // reaches -1; the counter keeps decreasing after that.
        if (--badgeDelay < 0)
        {
            if (okButtonA != null)
            {
                // The sound plays only on the tick that reveals the badge, while the badge still
                // reports invisible.
                if (okButtonA.isInvisible())
                    SoundManager.playSound("star_coloured");

                okButtonA.setHidden(false);

                final float s = okButtonA.getScaleX();
                // Halves the gap to full scale on each tick, giving 0.1, 0.55, 0.775, 0.8875 and
                // so on toward 1; Y copies X so the badge stays square.
                okButtonA.setScaleX((1f + s) * 0.5f);
                okButtonA.setScaleY(okButtonA.getScaleX());
            }
            if (okButtonB != null)
            {
                if (okButtonB.isInvisible())
                    SoundManager.playSound("star_coloured");

                okButtonB.setHidden(false);

                final float s = okButtonB.getScaleX();
                okButtonB.setScaleX((1f + s) * 0.5f);
                okButtonB.setScaleY(okButtonB.getScaleX());
            }
        }

        super.tick();
    }

    @Override
    public void dispose()
    {
        // Removes the badge and name label from each icon that was built; icons that were not
        // built are null and are skipped.
        if (petIconA != null)
        {
            petIconA.removeAllChildren();
        }
        if (petIconB != null)
        {
            petIconB.removeAllChildren();
        }
        super.dispose();
    }
}
