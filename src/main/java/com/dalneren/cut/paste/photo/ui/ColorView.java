/*
 * Draws a 12-column color palette, lets the user pick a swatch by touch and reports it. On the
 * first onDraw it splits the measured size into cells, fills coloredRect with 15 rows whose hue
 * changes per row, and fills grayRect with one gray row laid over the last colored row. Both lists
 * are kept for all later draws. MOVE and UP touches select the swatch under the finger, checking
 * grays first, and UP notifies the ColorSelectionListener. setAltura matters only for measurement,
 * and the start color is matched during drawing.
 */
package com.dalneren.cut.paste.photo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorView extends View {

    /**
     * Package-private callback, fired on touch release with the selected color.
     */
    interface ColorSelectionListener{
        void colorSelected(int color);
    }

    private final int CORES_POR_LINHA = 12;
    private final int NUMERO_LINHAS = 15;

    /**
     * Fixed height in pixels used by onMeasure; -1 means the measure spec decides.
     */
    private int altura = -1;
    private ColorSelectionListener selectionListener;
    /**
     * Color to preselect. It is cleared once a drawn swatch matches it.
     */
    private Integer startColor = null;

    public ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //lista das cores
    private List<ColorRect> coloredRect = null;

    //lista dos tons de cinza
    private List<ColorRect> grayRect = null;

    /**
     * Currently highlighted swatch. getColor returns null while this is null.
     */
    private ColorRect selected = null;

    /**
     * One swatch: its color and the area it covers in view coordinates.
     */
    private class ColorRect{
        int color;
        RectF rect;
    }

    /**
     * Builds the colored grid row by row. Each color is computed before that column updates its
     * values, so column 0 uses the starting values.
     */
    private void createColor(float largura, float altura, float largura_cor, float altura_cor){

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // Hue step added after each row.
        double incremento = 26.153846153846153;

        System.out.println("ColorView.createColor NUMERO_LINHAS "+NUMERO_LINHAS+" ; CORES_POR_LINHA "+CORES_POR_LINHA);
        System.out.println("ColorView.createColor  incremento hue : "+incremento + " largura popup : "+largura + " largura_cor:  "+largura_cor);

        float hue = 0;

        float ultima_linha = 0;

        for(int linha=0; linha < NUMERO_LINHAS; linha++){

            float saturation = 0.5f;
            float valor = 1;
            // 0.5 / 6 gives about 0.0833 per column.
            float incremento_saturacao = saturation / (CORES_POR_LINHA/2);

            for(int coluna=0; coluna < CORES_POR_LINHA; coluna++){

                float x1 = (coluna * largura_cor);

                int color = Color.HSVToColor(new float[]{hue, valor, saturation}); //HUE - The hue (0..360) SATURATION - The saturation (0...1) VALUE - The value (0...1)
                paint.setColor(color);

                // The first six columns raise saturation from 0.5 toward 1. The rest fix it at 1
                // and lower valor, so column 6 gets saturation 1.0 with valor 1, and column 11
                // ends at valor 1 - 5*0.0833, about 0.583.
                if(coluna < (CORES_POR_LINHA/2)){
                    saturation += incremento_saturacao;
                }else{
                    valor -= incremento_saturacao;
                    saturation = 1;
                }

                RectF rect = new RectF(x1, ultima_linha, x1+largura_cor, ultima_linha+altura_cor);
                // The last column runs to the full width to take up the integer-division
                // remainder. A width of 1000 gives 83 px cells and a last cell from 913 to 1000.
                if(coluna == CORES_POR_LINHA-1){
                    rect = new RectF(x1, ultima_linha, largura, ultima_linha+altura_cor);
                }

                ColorRect colorRect = new ColorRect();
                colorRect.rect = rect;
                colorRect.color = color;
                coloredRect.add(colorRect);
            }

            ultima_linha += altura_cor;
            // Rows advance by the truncated cell height, so leftover height below the rows is not
            // covered by colors.
            hue += incremento;
       }
    }

    /**
     * Builds one row of grays from black to near white. It runs from ultima_linha to the view's
     * bottom, so it also takes up leftover height.
     */
    private void createTonsCinza(float largura, float altura, float largura_cor, float altura_cor, float ultima_linha){

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        float cor = 0;
        // 255 / 11 is about 23.18 per column, so column 1 is gray 23 and column 2 is gray 46.
        float incremento_cor = (float)255 / (float)(CORES_POR_LINHA - 1);

        for(int coluna=0; coluna < CORES_POR_LINHA; coluna++){

            int x1 = (int)(coluna * largura_cor);
            int x2 = (int)((coluna * largura_cor) + largura_cor);

            int rgb = Color.rgb((int)cor, (int)cor, (int)cor);
            paint.setColor(rgb);

            RectF rect = new RectF(x1, ultima_linha, x2, altura);
            // Same remainder handling as in the colored rows.
            if(coluna == CORES_POR_LINHA-1){
                rect = new RectF(x1, ultima_linha, largura, altura);
            }

            ColorRect colorRect = new ColorRect();
            colorRect.rect = rect;
            colorRect.color = rgb;
            grayRect.add(colorRect);

            cor += incremento_cor;
        }
    }

    /**
     * Also resolves the start color. The first swatch whose color equals it becomes selected and
     * startColor is cleared, so the match happens once. If nothing matches, the comparison repeats
     * on every draw.
     */
    private void drawColorRect(List<ColorRect> rects, Canvas canvas){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        for(ColorRect rect : rects){
            paint.setColor(rect.color);
            canvas.drawRect(rect.rect, paint);

            // startColor is unboxed here, so the comparison is by value.
            if(startColor != null && startColor == rect.color){
                startColor = null;
                selected = rect;
            }
        }
    }

    public Integer getColor() {
        if(selected == null) return null;
        return selected.color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int largura = this.getMeasuredWidth();
        int altura = this.getMeasuredHeight();

        // Cells use integer sizes; for example, a height of 1170 over 15 rows gives 78 px.
        int largura_cor = largura / CORES_POR_LINHA;
        int altura_cor = altura / NUMERO_LINHAS;

        // The swatch lists are built once from the first measured size and are not rebuilt if the
        // view is later resized.
        if(coloredRect == null) {
            coloredRect = new ArrayList<ColorRect>();
            createColor(largura, altura, largura_cor, altura_cor);
        }
        if(grayRect == null){
            grayRect = new ArrayList<ColorRect>();
            // Places the gray row at row 14, over the last colored row. Gray is drawn after the
            // colors, so it covers that row.
            int ultima_linha = altura_cor * (NUMERO_LINHAS-1);
            createTonsCinza(largura, altura, largura_cor, altura_cor, ultima_linha);
        }

        drawColorRect(coloredRect, canvas);
        drawColorRect(grayRect, canvas);

        // The yellow outline is 2 dp wide and drawn last, so it sits above every swatch.
        if(selected != null){
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DensityUtils.dpToPxFloat(this.getResources(), 2));
            paint.setColor(Color.YELLOW);
            canvas.drawRect(selected.rect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With layout params set, an explicit pixel width wins over the spec and altura overrides
        // the height. Without layout params, altura is ignored.
        if(this.getLayoutParams() != null) {//pegar a largura
            int width;
            if (this.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT && this.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = this.getLayoutParams().width;
            } else {
                width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            }
            int height;
            if (this.altura != -1) {
                height = this.altura;
            } else {
                height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            }
            super.setMeasuredDimension(width, height);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {

            // DOWN is ignored, so a plain tap selects its swatch on UP.
            if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {

                float x = event.getX();
                float y = event.getY();

                ColorRect detectedRect = null;

                // Grays are searched first because their row overlaps the last colored row and is
                // the one drawn on top.
                for (ColorRect colorrect : grayRect) {
                    // Coordinates are truncated to ints before the hit test.
                    if (colorrect.rect.contains((int) x, (int) y)) {
                        detectedRect = colorrect;
                        break;
                    }
                }
                if (detectedRect == null) {
                    for (ColorRect colorRect : coloredRect) {
                        if (colorRect.rect.contains((int) x, (int) y)) {
                            detectedRect = colorRect;
                            break;
                        }
                    }
                }

                if (detectedRect != null) {
                    // Touching the swatch that is already selected skips the redraw.
                    if (selected != null && selected.equals(detectedRect)) {

                    } else {
                        selected = detectedRect;
                        invalidate();
                    }
                }
            }
        }finally {
            // Only UP reports. It reports the current selection even when the finger lifts outside
            // every swatch.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if(selected != null && selectionListener != null) {
                    selectionListener.colorSelected(selected.color);
                }
            }
        }

        // Consuming every event, DOWN included, keeps the later MOVE and UP events coming to this
        // view.
        return true;
    }

    /**
     * Read only in onMeasure, so it must be set before the view is laid out.
     */
    public void setAltura(int altura) {
        this.altura = altura;
    }

    public void setSelectionListener(ColorSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setStartColor(Integer startColor) {
        this.startColor = startColor;
    }
}
