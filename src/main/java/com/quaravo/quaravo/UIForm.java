/*
 * Keeps a set of views and draws them through the form's own canvas into a bitmap that must be
 * bound with setBmp before Start or Redraw. Touches go through onTouch, which picks the topmost
 * visible enabled view and arms touch_task. That task then calls the view's OnClick with a phase
 * counter that rises 0, 1 and upward. Buttons flip their pressed look in phase 0 and release it in
 * phase 1, firing onClick0 and onClick1 and asking the form to redraw each time. One static Paint
 * and Matrix serve every form and view, so each draw sets the paint state it needs before using
 * it.
 */
package com.quaravo.quaravo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import java.util.Arrays;

public class UIForm extends MainActivity.Task
{
    /**
     * Callback for view events; it receives the view that fired it.
     */
    public interface EventRunnable
    {
        void run(UIView caller);
    }

    // UI view //
    abstract static class UIView
    {
        /**
         * Edges are relative to the form origin; x2 and y2 are derived from the size and must be
         * recomputed whenever the position or size changes.
         */
        protected int x1, y1, x2, y2, width, height;
        boolean visible = true;
        boolean enabled = true;
        public int tag = 0;
        public int tag2 = 0;
        protected UIForm form;
        public int tab_index;

        /**
         * Called by the form's touch task with the click phase, starting at 0 and rising on each
         * run.
         */
        abstract void OnClick(int ip);

        abstract void Draw(int px, int py);

        /**
         * Example: setSize(10, 20, 100, 50) gives x2 = 110 and y2 = 70.
         */
        public void setSize(int x, int y, int w, int h)
        {
            x1 = x;
            y1 = y;
            width = w;
            height = h;
            x2 = x1 + width;
            y2 = y1 + height;
        }

        public void setPosition(int x, int y)
        {
            x1 = x;
            y1 = y;
            x2 = x1 + width;
            y2 = y1 + height;
        }

        /**
         * Both edges are inclusive, so with the example above x = 110 still hits.
         */
        public boolean contains(int x, int y)
        {
            return x >= x1 && x <= x2 && y >= y1 && y <= y2;
        }

        public void reset()
        {
        }

        /**
         * Drops the back-reference, so the view can be passed to addView on another form.
         */
        public void free()
        {
            form = null;
        }
    }

    /**
     * Draws an optional rounded frame, an optional bitmap sprite and its text. The pressed state
     * is shown by enlarging the frame and filling it yellow.
     */
    static class UIButton extends UIViewText
    {
        private RectF rect_draw = new RectF();
        /**
         * Set this when the sprite's bitmap is shared, so free() leaves it alone.
         */
        public boolean dont_free_sprite = false;
        public boolean sprite_stech = true;
        private boolean pressed = false;
        public int color = Color.WHITE;
        public int border_color = Color.BLACK;
        /**
         * The sprite layout depends on the size and the pressed state, so it is rebuilt lazily on
         * the next Draw.
         */
        private boolean need_recalc_sprite = true;
        /**
         * Delay given to the touch task between the press phase and the release phase.
         */
        public int click_anim_delay = 200;
        public int sound_id = 1;
        private int sprite_margin;
        private Sprite sprite;
        public EventRunnable onClick0;
        public EventRunnable onClick1;
        public boolean only_bmp_draw = false;

        public UIButton()
        {
        }

        public UIButton(int x, int y, int w, int h)
        {
            super(x, y, w, h);
        }

        public UIButton(String text, int x, int y, int w, int h)
        {
            super(text, x, y, w, h);
        }

        public boolean pressed()
        {
            return pressed;
        }

        /**
         * Marks the sprite for re-layout, because the margin differs between pressed and released.
         */
        public void set_pressed(boolean pr)
        {
            pressed = pr;
            need_recalc_sprite = true;
        }

        /**
         * Calls super.free() first so the form link is cleared before the sprite and callbacks are
         * released.
         */
        public void free()
        {
            super.free();
            rect_draw = null;
            if (sprite != null && !dont_free_sprite) sprite.free();
            sprite = null;
            onClick0 = null;
            onClick1 = null;
        }

        public void reset()
        {
            pressed = false;
        }

        public void setSize(int x, int y, int w, int h)
        {
            super.setSize(x, y, w, h);
            if (sprite != null) need_recalc_sprite = true;
        }

        /**
         * While pressed, text without a shadow is drawn as an outline only.
         */
        public void setPaintForText()
        {
            super.setPaintForText();
            if (pressed)
            {
                if (!text_shodow)
                {
                    p.setStyle(Paint.Style.STROKE);
                }
                else
                {
                    p.setStyle(Paint.Style.FILL_AND_STROKE);
                }
            }
        }

        /**
         * With del_old true, a sprite must already be set, because it is freed before being
         * dropped.
         */
        public void clearBmp(boolean del_old)
        {
            if (del_old)
            {
                sprite.free();
            }
            sprite = null;
        }

        /**
         * Reuses the existing sprite object when there is one. Unless only_bmp is set, the image
         * is inset by 3% on each side; for example, 100x40 gives x = 3, y = 1 and size 94x37.
         */
        public void setBmp(Bitmap bmp_, boolean del_old, boolean only_bmp)
        {
            if (sprite == null)
            {
                sprite = new Sprite();
            }
            else
            {
                if (del_old)
                {
                    sprite.free();
                }
            }
            sprite.bmp = bmp_;
            float dx = 0.0f, dy = 0.0f;
            only_bmp_draw = only_bmp;
            if (!only_bmp_draw)
            {
                dx = 0.03f * width;
                dy = 0.03f * height;
            }
            sprite.x = (int) dx;
            sprite.y = (int) dy;
            sprite.setSize((int) (width - 2.0f * dx), (int) (height - 2.0f * dy));
        }

        /**
         * The margin is 2% of the width when pressed and 3% when released, so a pressed image
         * grows slightly. For a width of 100 that is 2 versus 3.
         */
        private void recalc_sprite()
        {
            float k;
            if (pressed)
            {
                k = 0.02f;
            }
            else
            {
                k = 0.03f;
            }
            sprite_margin = (int) (width * k);

            if (sprite_stech)
            {
                sprite.setSize(width - sprite_margin * 2, height - sprite_margin * 2);
                sprite.x = sprite_margin;
                sprite.y = sprite_margin;
            }
            else
            {
                // Aspect-preserving fit using the smaller factor. Example: 100x60 with margin 3
                // and a 50x50 bitmap gives kx = 1.88 and ky = 1.08, so the scale is 1.08 and the
                // image is then centred.
                float kx = (width - sprite_margin * 2) * 1.0f / sprite.bmp.getWidth();
                float ky = (height - sprite_margin * 2) * 1.0f / sprite.bmp.getHeight();

                float scal = Math.min(kx, ky);

                sprite.setScale(scal, scal);
                sprite.x = (width - sprite.width) / 2;
                sprite.y = (height - sprite.height) / 2;
            }
        }

        /**
         * Order matters: frame first, then the sprite, then the text from the parent class on top.
         */
        public void Draw(int px, int py)
        {
            p.setStrokeWidth(line_width);
            int x = px + x1;
            int y = py + y1;
            int cl;
            // The pressed frame spills 3% outside the bounds on each side; for a 100x40 button
            // that is 3 px horizontally and 1.2 px vertically.
            if (pressed)
            {
                float dx = 0.03f * width, dy = 0.03f * height;
                rect_draw.set(x - dx, y - dy, x2 + px + dx, y2 + py + dy);
                cl = Color.YELLOW;
            }
            else
            {
                rect_draw.set(x, y, x2 + px, y2 + py);
                cl = color;
            }
            if (!only_bmp_draw) drawRoundRect(form.canvas, p, rect_draw, border_color, cl);

            if (sprite != null)
            {
                // The layout is done here rather than in setters because the sprite and size can
                // change in either order.
                if (need_recalc_sprite)
                {
                    need_recalc_sprite = false;
                    this.recalc_sprite();
                }
                tmp_matrix.setScale(sprite.scal_x, sprite.scal_y);
                tmp_matrix.postTranslate(sprite.x + x, sprite.y + y);
                form.canvas.drawBitmap(sprite.bmp, tmp_matrix, p);
            }
            super.Draw(px, py);
        }

        /**
         * Phase 0 toggles pressed and waits click_anim_delay before the next phase. Phase 1 forces
         * the released state and passes -1 to TaskDelay. Higher phases do nothing here.
         */
        void OnClick(int ip)
        {
            if (ip == 0)
            {
                pressed = !pressed;
                form.touch_task.TaskDelay(click_anim_delay);
                if (onClick0 != null) onClick0.run(this);
                need_recalc_sprite = true;
                form.Redraw();
            }
            else if (ip == 1)
            {
                // Set to false rather than toggled, so the button always ends released even if it
                // started pressed.
                pressed = false;
                form.touch_task.TaskDelay(-1);
                if (onClick1 != null) onClick1.run(this);
                need_recalc_sprite = true;
                form.Redraw();
            }
        }
    }

    /**
     * Text-only view with no click behaviour.
     */
    static class UILabel extends UIViewText
    {
        public UILabel()
        {
            init_();
        }

        public UILabel(int x, int y, int w, int h)
        {
            super(x, y, w, h);
            init_();
        }

        public UILabel(String text, int x, int y, int w, int h)
        {
            super(text, x, y, w, h);
            init_();
        }

        private void init_()
        {
            // Being disabled makes onTouch stop at a label and return false, so views beneath it
            // get no touch. Black disabled text keeps the label looking normal.
            enabled = false;
            disabl_text_color = Color.BLACK;
        }

        void OnClick(int ip)
        {
        }
    }

    /**
     * Lays out one or more text lines stacked evenly in the view. Line positions are recomputed
     * lazily, after any change to text, size, font size or alignment.
     */
    abstract static class UIViewText extends UIView
    {
        private String[] strs;
        private float[] strs_pos_x, strs_pos_y;
        public int enabl_text_color = Color.BLACK, disabl_text_color = Color.LTGRAY;
        public Typeface typeface;
        private float text_size = 20;
        public float text_dx = 2;
        /**
         * 0 is left, 1 is centred and 2 is right; see recalcText.
         */
        private int text_align = 1;
        private boolean need_recal_text = true;

        public boolean text_shodow = false;

        /**
         * One horizontal text scale per line. It grows with the lines, starting at 1.
         */
        private float[] text_scale_x = new float[]{1.0f, 1.0f};

        public Canvas alt_canv = null;

        public String getStr(int nom)
        {
            return strs[nom];
        }


        public UIViewText()
        {
            init_();
        }

        public UIViewText(int x, int y, int w, int h)
        {
            init_();
            setSize(x, y, w, h);
        }

        public UIViewText(String text, int x, int y, int w, int h)
        {
            init_();
            setText(new String[]{text});
            setSize(x, y, w, h);
        }

        public void free()
        {
            super.free();
            strs = null;
            strs_pos_x = null;
            strs_pos_y = null;
        }

        private void init_()
        {
            typeface = Game.main_font;
        }

        public void setSize(int x, int y, int w, int h)
        {
            super.setSize(x, y, w, h);
            need_recal_text = true;
        }

        public void setText(String[] strs_)
        {
            strs = strs_;
            need_recal_text = true;
        }

        public String[] getText()
        {
            return strs;
        }

        /**
         * The side padding follows the size; for example, 24 gives text_dx = 4.
         */
        public void setTextSize(float ts)
        {
            text_size = ts;
            text_dx = ts / 6.0f;
            need_recal_text = true;
        }

        public void setTextAlign(int al)
        {
            text_align = al;
            need_recal_text = true;
        }

        /**
         * On forms narrower than 800, or with no form, the text is plain fill. Otherwise a 1-px
         * stroke is added to thicken the glyphs.
         */
        public void setPaintForText()
        {
            p.setTypeface(typeface);
            p.setStrokeWidth(1);
            // A null form fails this test, so it falls to FILL_AND_STROKE.
            if (form != null && form.width < 800)
            {
                p.setStyle(Paint.Style.FILL);
            }
            else
            {
                p.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            p.setTextSize(text_size);
        }

        /**
         * Widths are measured with the shared paint, so setPaintForText must run first; Draw keeps
         * that order.
         */
        public void recalcText()
        {
            if (strs != null)
            {
                if (strs_pos_x == null || strs_pos_x.length != strs.length)
                {
                    strs_pos_x = new float[strs.length];
                }
                if (strs_pos_y == null || strs_pos_y.length != strs.length)
                {
                    strs_pos_y = new float[strs.length];
                }
                // The scale array only grows, and new entries start at 1.
                if (text_scale_x.length < strs.length)
                {
                    text_scale_x = new float[strs.length];
                    Arrays.fill(text_scale_x, 1.0f);
                }

                // Line height is taken as 70% of the text size, with equal gaps above, between and
                // below the lines. Example: height 60, two lines and size 20 give th = 14 and dh =
                // 10.67, so the baselines are at 24.67 and 49.33.
                float th = 0.7f * text_size;
                float dh = (height - strs.length * th) / (strs.length + 1);

                for (int i = 0; i < strs.length; i++)
                {
                    if (text_align == 0)
                    {
                        strs_pos_x[i] = text_dx;
                    }
                    else
                    {
                        String s = strs[i];

                        float tw = getTextWidth(s, p);
                        float max_tex_w = width - text_dx * 2;

                        // Over-wide lines are squeezed horizontally rather than clipped. Example:
                        // width 100 and text_dx 2 give 96 available; a 120-px line gets scale 0.8,
                        // and when centred it starts at x = 2.
                        if (tw > max_tex_w)
                        {
                            text_scale_x[i] = max_tex_w / tw;
                            tw = max_tex_w;
                        }
                        else
                        {
                            text_scale_x[i] = 1.0f;
                        }

                        if (text_align == 1)
                        {
                            strs_pos_x[i] = (width - tw) / 2;
                        }
                        if (text_align == 2)
                        {
                            strs_pos_x[i] = width - tw - text_dx;
                        }
                    }

                    strs_pos_y[i] = (dh + th) * (i + 1);
                }
            }
        }

        /**
         * Null entries in the text array are skipped, which leaves blank slots in the layout.
         */
        public void Draw(int px, int py)
        {
            if (strs != null)
            {
                setPaintForText();

                if (need_recal_text)
                {
                    need_recal_text = false;
                    recalcText();
                }

                Canvas canv;
                // Without a form, the text goes to alt_canv, so it can be drawn outside any form.
                if (form == null)
                {
                    canv = alt_canv;
                }
                else
                {
                    canv = form.canvas;
                }

                if (text_shodow)
                {
                    p.setColor(Color.BLACK);
                    // The shadow is offset by 10% of the text size on both axes; for size 20 that
                    // is 2 px.
                    int sh_dx = (int) (0.1f * text_size);

                    for (int i = 0; i < strs.length; i++)
                    {
                        if (strs[i] != null)
                        {
                            p.setTextScaleX(text_scale_x[i]);
                            canv.drawText(strs[i], x1 + px + strs_pos_x[i] + sh_dx, y1 + py + strs_pos_y[i] + sh_dx, p);
                        }
                    }
                }

                if (enabled)
                {
                    p.setColor(enabl_text_color);
                }
                else
                {
                    p.setColor(disabl_text_color);
                }

                for (int i = 0; i < strs.length; i++)
                {
                    if (strs[i] != null)
                    {
                        p.setTextScaleX(text_scale_x[i]);
                        canv.drawText(strs[i], x1 + px + strs_pos_x[i], y1 + py + strs_pos_y[i], p);
                    }
                }
                // Restored because the paint is shared with every other view.
                p.setTextScaleX(1.0f);
            }
        }
    }


    // region method //

    public static void Init()
    {
        // Must run before any drawing. Example: a screen height of 1080 gives 5, and a height of
        // 150 gives 0, raised to 1.
        line_width = MainActivity.height / 200;
        if (line_width < 1) line_width = 1;

        p.setTypeface(Game.main_font);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
    }

    /**
     * Stroke width for button frames and the form's top rule, shared by all forms.
     */
    protected static int line_width;
    /**
     * One paint shared by all forms and views; every user sets the style and colour it needs.
     */
    private static final Paint p = new Paint();

    public int x, y, width, height;
    /**
     * Clipped to the form rectangle and bound to bmp by setBmp.
     */
    private final Canvas canvas = new Canvas();
    public boolean enabled;
    public UIView active_view = null;
    public int color = Color.LTGRAY;
    private static final Matrix tmp_matrix = new Matrix();

    /**
     * 0 clears to transparent, 1 fills with color and draws a top rule, and any other value paints
     * over the old contents.
     */
    public int draw_style;

    private Bitmap bmp;
    /**
     * Click phase passed to the active view; touch_on resets it to 0.
     */
    private int touch_ip = 0;
    /**
     * Each run forwards the current phase to the active view and then advances it. With no active
     * view, the task stops itself.
     */
    public MainActivity.Task touch_task = new MainActivity.Task(new Runnable()
    {
        @Override
        public void run()
        {
            if (active_view == null)
            {
                touch_task.Stop(false);
            }
            else
            {
                active_view.OnClick(touch_ip);
                touch_ip++;
            }
        }
    });

    // views //
    protected UIView[] views = new UIView[64];
    /**
     * Number of used slots in views. The array holds 64 views, and views added later are drawn on
     * top and hit-tested first.
     */
    protected int col_views = 0;

    // metods //
    public UIForm(int x_, int y_, int width_, int height_)
    {
        init();
        setSize(x_, y_, width_, height_);
    }

    /**
     * Frees and unlinks every view and leaves active_view null.
     */
    public void free()
    {
        active_view = null;
        for (int i = 0; i < col_views; i++)
        {
            if (views[i] != null)
            {
                views[i].free();
                views[i] = null;
            }
        }
    }


    /**
     * The touch task gets the same user value as the form.
     */
    private void init()
    {
        vid = 5;
        user = 1;
        touch_task.user = 1;
    }

    /**
     * REPLACE discards any earlier clip, so the canvas only draws inside the new rectangle.
     */
    public void setSize(int x_, int y_, int width_, int height_)
    {
        x = x_;
        y = y_;
        width = width_;
        height = height_;
        canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
    }

    public boolean contains(int x_, int y_)
    {
        return x_ >= x && x_ <= x + width && y_ >= y && y_ <= y + height;
    }

    /**
     * Re-enables touch handling and clears pressed states before the first Redraw; this needs
     * setBmp to have been called.
     */
    public void Start()
    {
        touch_task.setWait(false);
        touch_task.Start(-1);

        enabled = true;
        reset();
        Redraw();

        super.Start();
    }

    /**
     * Both tasks are stopped before the form is handed to UI.hideBmp.
     */
    public void hide(boolean snd)
    {
        enabled = false;
        Stop(false);
        touch_task.Stop(false);
        UI.hideBmp(this, snd, -1);
    }

    /**
     * Re-applies the form clip once the new bitmap is bound.
     */
    public void setBmp(Bitmap bmp_)
    {
        bmp = bmp_;
        canvas.setBitmap(bmp);
        canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
    }

    /**
     * Sums the per-character widths; a null or empty string gives 0.
     */
    public static float getTextWidth(String str, Paint p)
    {
        float res = 0;
        if (str != null && str.length() >= 1)
        {
            float[] wdths = new float[str.length()];
            p.getTextWidths(str, wdths);
            for (int i = 0; i < str.length(); i++)
            {
                res += wdths[i];
            }
        }
        return res;
    }

    // drawing //
    public static void drawRoundRect(Canvas canvas, Paint p, RectF rect, int cl1, int cl2)
    {
        // The radius is a tenth of the height, so a 40-px rectangle gets 4. The border is stroked
        // after the fill so it stays visible. The stroke width comes from the caller.
        float round_rad = (rect.bottom - rect.top) / 10.0f;
        p.setStyle(Paint.Style.FILL);
        p.setColor(cl2);
        canvas.drawRoundRect(rect, round_rad, round_rad, p);
        p.setColor(cl1);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, round_rad, round_rad, p);
    }
    // end drawing //

    public void addView(UIView view)
    {
        // A view can belong to one form only; it must be freed or deleted from its old form first.
        if (view.form != null) throw new NullPointerException("HUGO VIEW HAVE FORM");
        view.form = this;
        views[col_views] = view;
        col_views++;
    }

    /**
     * Throws if the view is not owned by this form or is not found in the array.
     */
    public void deleteView(UIView view)
    {
        if (view.form != this) throw new NullPointerException("HUGO FORM NOT HAVE THIS VIEW");
        int nom = -1;
        for (int i = 0; i < col_views; i++)
        {
            if (view == views[i])
            {
                nom = i;
                break;
            }
        }
        if (nom == -1) throw new NullPointerException("HUGO FORM NOT HAVE THIS VIEW");
        // Shifts later views down, which keeps the draw and hit-test order.
        for (int i = nom; i < col_views - 1; i++)
        {
            views[i] = views[i + 1];
        }
        views[col_views - 1] = null;
        col_views--;
        view.form = null;
    }

    /**
     * The draw_style 0 path writes to bmp directly, so a bitmap must be bound.
     */
    public void Redraw()
    {
        if (draw_style == 0)
        {
            bmp.eraseColor(Color.TRANSPARENT);
        }
        // The rule is offset by half the line width so the whole stroke lies inside the top edge.
        if (draw_style == 1)
        {
            canvas.drawColor(color);
            int tmp = line_width / 2;
            p.setStrokeWidth(line_width);
            p.setColor(Color.BLACK);
            canvas.drawLine(x, y + tmp, x + width, y + tmp, p);
        }

        // game //
        if (this == UI.game_form)
        {
            // Outlines, in gray, each input slot that has no button. The corner radius is taken
            // from the first slot's height.
            final float round_rad = (Game.GameAPI.InputData.rects[0].bottom - Game.GameAPI.InputData.rects[0].top) / 10.0f;
            for (int i = 0; i < Game.GameAPI.InputData.length; i++)
            {
                if (Game.GameAPI.InputData.btns[i] == null)
                {
                    p.setColor(Color.GRAY);
                    p.setStyle(Paint.Style.STROKE);
                    canvas.drawRoundRect(Game.GameAPI.InputData.rects[i], round_rad, round_rad, p);
                }
            }
        }

        // Passing the form origin turns view-relative edges into canvas coordinates.
        for (int i = 0; i < col_views; i++)
        {
            if (views[i].visible) views[i].Draw(x, y);
        }
    }

    /**
     * Makes the view the click target and delays the task by 600 before it starts the phases from
     * 0.
     */
    public void touch_on(UIView view)
    {
        active_view = view;
        touch_task.TaskDelay(600);
        touch_ip = 0;
    }

    /**
     * Touches are ignored while the touch task still has a positive delay, so a click in progress
     * cannot be interrupted.
     */
    public boolean onTouch(int x, int y)
    {
        if (enabled && touch_task.getTaskDelay() <= 0)
        {
            // Goes from the last view to the first, so the topmost view wins.
            for (int i = col_views - 1; i > -1; i--)
            {
                boolean click_on_elem = views[i].visible && views[i].contains(x, y);
                if (click_on_elem)
                {
                    if (views[i].enabled)
                    {
                        touch_on(views[i]);
                        return true;
                    }
                    else
                    {
                        // A disabled view under the point absorbs the touch, and the search ends
                        // there.
                        return false;
                    }
                }
            }
            // When no view is hit, element 1 of UI.btns takes the touch if its tag is 1.
            if (UI.btns[1].tag == 1)
            {
                touch_on(UI.btns[1]);
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets the touch target and lets each view clear its own state, such as the button pressed
     * flag.
     */
    public void reset()
    {
        active_view = null;
        for (int i = 0; i < col_views; i++)
        {
            views[i].reset();
        }
    }
}
