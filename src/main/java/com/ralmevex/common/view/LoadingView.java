/*
 * Custom view that draws four colored shapes around its centre in one of three styles chosen by
 * animPhase. onMeasure computes the centre and four anchor points, and onDraw reads them, so a
 * draw needs a prior measure. Phase 1 draws capsules stretched by arcOffset, and phase 2 draws
 * plain circles, both turned by rotation degrees about the centre. Phase 3 draws unrotated circles
 * shifted by moveOffset.
 */
package com.ralmevex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LoadingView extends View {
    /**
     * Static, so every instance shares it; each onMeasure replaces it, and all instances draw from
     * the list built last.
     */
    private static ArrayList<float[]> circlePoints;
    private Paint paint;
    /**
     * One color per anchor point, indexed by the same i as circlePoints, so both hold four
     * entries.
     */
    private int[] colors;
    private int radius;
    private int rotation;
    private int animPhase;
    private float centerX;
    private float centerY;
    private int moveOffset;
    /**
     * Length of the straight middle of each phase-1 capsule; at 0 the two half circles join into a
     * full circle.
     */
    private int arcOffset;

    public LoadingView(Context context) {
        this(context, (AttributeSet)null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.colors = new int[]{-1333867558, -1327060692, -1328152243, -1336231276};
        this.radius = 20;
        this.rotation = 0;
        this.animPhase = 1;
        this.moveOffset = 0;
        new ArrayList<>();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.colors[0]);
        // Repeats the defaults above and also zeroes arcOffset. Phase 1 with arcOffset 0 draws
        // four plain circles of radius 20.
        this.resetState();
    }

    private void resetState() {
        this.radius = 20;
        this.rotation = 0;
        this.animPhase = 1;
        this.moveOffset = 0;
        this.arcOffset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i;
        // Any animPhase other than 1, 2 or 3 draws nothing.
        switch(this.animPhase) {
            case 1:
                canvas.rotate((float)this.rotation, this.centerX, this.centerY);

                for(i = 0; i < circlePoints.size(); ++i) {
                    this.paint.setColor(this.colors[i]);
                    float[] location = (float[])circlePoints.get(i);
                    RectF rectF;
                    switch(i) {
                        case 0:
                            // Left half circle (start 90°, sweep 180°) at the anchor, a rectangle
                            // reaching arcOffset to the right, and a right half circle at the far
                            // end. Example: anchor (150,255), radius 20, arcOffset 40 spans x 130
                            // to 210.
                            canvas.drawArc(new RectF(location[0] - (float)this.radius, location[1] - (float)this.radius, location[0] + (float)this.radius, location[1] + (float)this.radius), 90.0F, 180.0F, true, this.paint);
                            canvas.drawRect(location[0], location[1] - (float)this.radius, location[0] + (float)this.arcOffset, location[1] + (float)this.radius, this.paint);
                            rectF = new RectF(location[0] + (float)this.arcOffset - (float)this.radius, location[1] - (float)this.radius, location[0] + (float)this.arcOffset + (float)this.radius, location[1] + (float)this.radius);
                            canvas.drawArc(rectF, 270.0F, 180.0F, true, this.paint);
                            break;
                        case 1:
                            // Same capsule pointing down: top half at the anchor, bottom half
                            // arcOffset lower.
                            canvas.drawArc(new RectF(location[0] - (float)this.radius, location[1] - (float)this.radius, location[0] + (float)this.radius, location[1] + (float)this.radius), 180.0F, 180.0F, true, this.paint);
                            canvas.drawRect(location[0] - (float)this.radius, location[1], location[0] + (float)this.radius, location[1] + (float)this.arcOffset, this.paint);
                            rectF = new RectF(location[0] - (float)this.radius, location[1] + (float)this.arcOffset - (float)this.radius, location[0] + (float)this.radius, location[1] + (float)this.arcOffset + (float)this.radius);
                            canvas.drawArc(rectF, 0.0F, 180.0F, true, this.paint);
                            break;
                        case 2:
                            // Mirror of index 0, growing to the left.
                            canvas.drawArc(new RectF(location[0] - (float)this.radius, location[1] - (float)this.radius, location[0] + (float)this.radius, location[1] + (float)this.radius), 270.0F, 180.0F, true, this.paint);
                            canvas.drawRect(location[0] - (float)this.arcOffset, location[1] - (float)this.radius, location[0], location[1] + (float)this.radius, this.paint);
                            rectF = new RectF(location[0] - (float)this.arcOffset - (float)this.radius, location[1] - (float)this.radius, location[0] - (float)this.arcOffset + (float)this.radius, location[1] + (float)this.radius);
                            canvas.drawArc(rectF, 90.0F, 180.0F, true, this.paint);
                            break;
                        case 3:
                            // Grows upward: the top half moves up by arcOffset while the bottom
                            // half stays on the anchor.
                            canvas.drawArc(new RectF(location[0] - (float)this.radius, location[1] - (float)this.arcOffset - (float)this.radius, location[0] + (float)this.radius, location[1] - (float)this.arcOffset + (float)this.radius), 180.0F, 180.0F, true, this.paint);
                            canvas.drawRect(location[0] - (float)this.radius, location[1] - (float)this.arcOffset, location[0] + (float)this.radius, location[1], this.paint);
                            rectF = new RectF(location[0] - (float)this.radius, location[1] - (float)this.radius, location[0] + (float)this.radius, location[1] + (float)this.radius);
                            canvas.drawArc(rectF, 0.0F, 180.0F, true, this.paint);
                    }
                }

                return;
            case 2:
                canvas.rotate((float)this.rotation, this.centerX, this.centerY);

                for(i = 0; i < circlePoints.size(); ++i) {
                    this.paint.setColor(this.colors[i]);
                    float[] location = (float[])circlePoints.get(i);
                    canvas.drawCircle(location[0], location[1], (float)this.radius, this.paint);
                }

                return;
            case 3:
                // No canvas rotation in this phase. Each circle moves toward the centre's side by
                // moveOffset: point 0 right, 1 down, 2 left, 3 up.
                for(i = 0; i < circlePoints.size(); ++i) {
                    this.paint.setColor(this.colors[i]);
                    float[] location = (float[])circlePoints.get(i);
                    switch(i) {
                        case 0:
                            canvas.drawCircle(location[0] + (float)this.moveOffset, location[1], (float)this.radius, this.paint);
                            break;
                        case 1:
                            canvas.drawCircle(location[0], location[1] + (float)this.moveOffset, (float)this.radius, this.paint);
                            break;
                        case 2:
                            canvas.drawCircle(location[0] - (float)this.moveOffset, location[1], (float)this.radius, this.paint);
                            break;
                        case 3:
                            canvas.drawCircle(location[0], location[1] - (float)this.moveOffset, (float)this.radius, this.paint);
                    }
                }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        circlePoints = new ArrayList();
        // Integer division happens before the cast, so an odd width rounds down: 301 px gives 150.
        this.centerX = (float)(this.getMeasuredWidth() / 2);
        this.centerY = (float)(this.getMeasuredHeight() / 2);
        // Each point is the previous one turned 90° clockwise about the centre: 150 px out along
        // one axis and 45 px off it. With centre (300,300) the points are (150,255), (345,150),
        // (450,345) and (255,450).
        circlePoints.add(new float[]{this.centerX - 150.0F, this.centerY - 45.0F});
        circlePoints.add(new float[]{this.centerX + 45.0F, this.centerY - 150.0F});
        circlePoints.add(new float[]{this.centerX + 150.0F, this.centerY + 45.0F});
        circlePoints.add(new float[]{this.centerX - 45.0F, this.centerY + 150.0F});
    }
}
