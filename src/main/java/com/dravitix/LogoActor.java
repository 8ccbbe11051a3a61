/*
 * Sizes the main logo and eases it each frame toward one of two heights, covering a sixth of the
 * remaining gap per call. When it is not shown and settles at shownY, it is hidden.
 */
package com.dravitix;

import android.util.Log;

public class LogoActor extends BodyPart {


    public float logoOffset = 0;
    public final float hiddenY, shownY;
    public float lastY;

    public LogoActor() {
        hiddenY = Dimens.usableHeight * 0.35f;
        shownY = Dimens.usableHeight * 1.35f;
        lastY = shownY ;
    }

    /**
     * A source no wider than the viewport is widened to two pixels past it, keeping its aspect
     * ratio. The logo then starts already at its target height, so it does not slide in.
     */
    public void layout(boolean show) {
        this.setTexture(GameAssets.loadTexture("main_logo"));

        setHeight(Dimens.trackPixelLength * 0.38517442f);

        Log.d("logowidth", "cook: "+getHeight()+"--"+originalWidth+"--"+originalHeight);

        setWidth(originalWidth);
        if(getWidth()<=Dimens.viewportWidth)
        {

            setWidth(Dimens.viewportWidth+2);
            setHeight(getWidth() * originalHeight / originalWidth);
        }

        scaleBy(-0.25f);

        setLocalDepth(-100);

        setY(show ? hiddenY : shownY);

        lastY = getY();
        animateLogo(show);
    }




    public void disposeTexture() {

        this.removeAllChildren();
        if (region != null && region.getTexture() != null){
            region.getTexture().dispose();
        }

    }



    /**
     * Each call sets y = (5·lastY + target) / 6, where target is hiddenY when show is true and
     * shownY otherwise. With H = usableHeight, one step from 1.35H toward 0.35H gives 1.1833H.
     */
    public void animateLogo(boolean show) {


        setX(0);
        if (show) {

            setY(((lastY) * 5 + (hiddenY)) * 0.16666667f);
            if(isInvisible())
            {
                setHidden(false);
            }
        }
        else {
            setY(((lastY  ) * 5 + (shownY)) * 0.16666667f);


            if(!isInvisible()&&Math.abs(getY()-shownY)<0.1f)
            {
                setHidden(true);
            }
        }
        lastY=getY();
        isInvisible();

    }
}
