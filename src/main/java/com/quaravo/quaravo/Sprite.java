/*
 * Holds a bitmap with position, scale and rotation, and moves it by linear animation. setAnimation
 * stores the targets and per-iteration deltas. Each animIteration call then applies one delta, and
 * the last call snaps to the targets and clears anim_run.
 */
package com.quaravo.quaravo;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Sprite {
	public int x = 0;
	public int y = 0;
	public int width, height;
	public float scal_x=1, scal_y=1;
	public float rotate=0;
	public Bitmap bmp;
	/**
	 * Must be nonzero, since setAnimation divides dx and dy by it as integers.
	 */
	private int anim_col; //the number of iterations to achieve the final result
	private int anim_x, anim_y;
	private int anim_dx, anim_dy;
	private float anim_rot; 
	private float anim_drot;
	private float anim_scal_x, anim_scal_y;
	private float anim_scal_dx, anim_scal_dy;
	private int anim_iter;
	public boolean anim_run = false;	
	public void setAnimation(int col, int dx, int dy, float drot, float scal_dx, float scal_dy) {
		anim_col = col;
		// Integer division drops the remainder: dx 465 over 20 steps moves 23 per step, and the
		// final snap adds the rest.
		anim_x = x + dx; anim_dx = dx/col;
		anim_y = y + dy; anim_dy = dy/col;
		anim_rot = rotate + drot;
		anim_drot = drot/col;
		anim_scal_x = scal_x + scal_dx; anim_scal_dx = scal_dx/col;
		anim_scal_y = scal_y + scal_dy; anim_scal_dy = scal_dy/col;
		anim_iter = 0;
		anim_run = true;
	}
	/**
	 * Stops the animation where the sprite is, without moving it to the target.
	 */
	public void animReset() {
		anim_dx = 0; anim_dy = 0; anim_drot = 0; anim_scal_dx = 0; anim_scal_dy = 0;
		anim_run = false;
	}
	public void animIteration() {
		// Calls with anim_iter 0 to col-2 apply deltas and the next call snaps, so an animation
		// takes exactly col calls.
		if (anim_iter == anim_col-1) {
			x = anim_x; 
			y = anim_y;
			rotate = anim_rot;
			setScale(anim_scal_x, anim_scal_y);
			anim_run = false;
		} else {
			x += anim_dx; 
			y += anim_dy;
			rotate += anim_drot;
			setScale(scal_x + anim_scal_dx, scal_y + anim_scal_dy);
			anim_iter++;
		}
	}
	public void setScale(float s) {
		setScale(s, s);
	}

	public void setScale(float sx, float sy) {
		scal_x=sx;
		scal_y=sy;
		// Width and height always follow scale and bitmap size, so bmp must be set before any
		// scaling.
		width = (int)(scal_x * bmp.getWidth());
		height = (int)(scal_y * bmp.getHeight());
	}
	public void setSize(int w, int h) {
		setScale(w*1f/bmp.getWidth(), h*1f/bmp.getHeight());
	}
	public void setSizeW(int w) {
		float s=w*1f/bmp.getWidth();
		setScale(s, s);
	}
	public void setSizeH(int h) {
		float s=h*1f/bmp.getHeight();
		setScale(s, s);
	}
	public void free() {
		if (bmp != null && !bmp.isRecycled())
			bmp.recycle(); 
	}
	public static Bitmap loadImage(AssetManager assetManager, String filename) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 has no alpha channel and uses two bytes per pixel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			InputStream is = new BufferedInputStream(assetManager.open(filename));
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the asset cannot be opened or read.
		return bitmap;
	}
}
