/*
 * Reads an image pack from the app's assets and decodes named entries into Bitmaps. The pack
 * starts with a header of named entries and their byte offsets, followed by the encoded images.
 * The constructor parses the header into the parallel arrays names, offsets and sizes, and can
 * optionally keep all image bytes in raw_data. getImages resolves names to entry indices through
 * get_noms, then decodes either from raw_data or by reopening the asset and reading forward in
 * offset order.
 */
package com.quaravo.quaravo;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PackIMG {
	/**
	 * Entry count read as an unsigned short, so 0 to 65535.
	 */
	private int colIMG;
	private String[] names;
	/**
	 * Offsets count from the start of the pack; sizes are differences of neighbouring offsets, so
	 * entries must be stored in ascending offset order.
	 */
	private int[] offsets;
	private int[] sizes;
	/**
	 * Stays null unless the constructor was given in_memory, and getImages uses that null to pick
	 * the file path.
	 */
	private byte[] raw_data = null;
	private String filename;
	/**
	 * Static, so getImagesFromFile on every instance reopens files through the manager passed to
	 * the most recent constructor.
	 */
	private static AssetManager assets;
	public PackIMG(AssetManager assetManager, String fileName, boolean in_memory) {
		try {
			assets = assetManager;
			filename = fileName;
			InputStream is = assets.open(filename);
			DataInputStream bis = new DataInputStream(is);
			//total size of the pack
			int total = bis.available();
			//read headers
			colIMG = bis.readUnsignedShort();
			names = new String[colIMG];
			offsets = new int[colIMG];
			sizes = new int[colIMG];
			byte[] buf = new byte[256];
			int size;
			for (int i=0; i<colIMG; i++) {
				size = bis.readUnsignedByte();
				bis.readFully(buf, 0, size);
				// Each name is one length byte (at most 255, so it fits buf) followed by that many
				// bytes decoded as Cp1251.
				names[i] = new String(buf, 0, size, "Cp1251");
				bis.readFully(buf, 0, 4);
				offsets[i] = bytesToInt(buf, 0);
				if (i>0)
					sizes[i-1] = offsets[i] - offsets[i-1]; //predidushey kartinki
			}
			sizes[colIMG-1] = total - offsets[colIMG-1]; // posledney kartinki
			if (in_memory) {
				//read raw data
				int data_size = total - offsets[0];
				raw_data = new byte[data_size];
				bis.readFully(raw_data);
			}
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Gives one [offset, size] pair per wanted name, or [-1, -1] for a null or unknown name.
	 */
	public int[][] get_offsets_and_sizes(String[] wanted_names) {
		int[] noms = get_noms(wanted_names);
		int[][] res = new int[wanted_names.length][2];
		for (int i=0; i<res.length; i++) {
			if (noms[i]<0) {
				res[i][0] = -1;
				res[i][1] = -1;
			} else {
				res[i][0] = offsets[noms[i]];
				res[i][1] = sizes[noms[i]];
			}
		}
		return res;
	}
	private int[] get_noms(String[] wanted_names) {
		int len = wanted_names.length;
		int[] noms = new int[len];
		for (int i=0; i<len; i++) {
			noms[i] = -1;
		}
		for (int i1=0; i1<len; i1++) {
			// Linear search keeping the first match; null names keep -1.
			if (wanted_names[i1] != null)
				for (int i2=0; i2<colIMG; i2++)
					if (names[i2].equals(wanted_names[i1])) {
						noms[i1] = i2;
						break;
					}
		}
		return noms;
	}
	public Bitmap[] getImages(String[] wanted_names, boolean mutable) {
		Bitmap[] res;
		int[] noms = get_noms(wanted_names);
		if (raw_data == null) { //if in memory not exists
			res = getImagesFromFile(noms, mutable);
		} else {
			res = getImagesFromMemory(noms, mutable);
		}
		return res;
	}
	
	private Bitmap[] getImagesFromMemory(int[] noms, boolean mutable) {
		int offset, size;
		Bitmap tbmp;
		int len = noms.length;
		Bitmap[] res = new Bitmap[len];
		BitmapFactory.Options opts = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mutable) {
			opts = new BitmapFactory.Options();
			opts.inMutable = mutable;
		}
		for (int i = 0; i < len; i++) {
			int tmp=noms[i];
			if (tmp < 0) continue;//if name is null, this loop full skipped
			// A name repeated earlier in the request reuses the same Bitmap object instead of
			// decoding again.
			for (int i1=0; i1<i; i1++) {
				if (tmp==noms[i1]) {
					res[i] = res[i1];
					break;
				}
			}
			if (res[i] == null) {
				// Converts a pack offset to a raw_data index, since raw_data begins at the first
				// entry.
				offset = offsets[tmp] - offsets[0];
				size = sizes[tmp];
				if (opts != null)
					tbmp = BitmapFactory.decodeByteArray(raw_data, offset, size, opts);
				else {
					tbmp = BitmapFactory.decodeByteArray(raw_data, offset, size);
				
				}
				// Before Honeycomb inMutable is unavailable, so a mutable ARGB_8888 copy is made
				// and the decoded original recycled.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mutable) {
					res[i] = tbmp.copy(Bitmap.Config.ARGB_8888, true);
					tbmp.recycle();
				}
				else
					res[i] = tbmp;
			}
		}
		return res;

	}
	private Bitmap[] getImagesFromFile(int[] noms, boolean mutable) {
		int[] mass_offsets;
		int[] mass_offsets_ndx;
		int len = noms.length;
		mass_offsets = new int[len];
		mass_offsets_ndx = new int[len];
		int max_size = 0;
		for (int i=0; i<len;i++) {
			if (noms[i]>-1) {
				mass_offsets[i] = offsets[noms[i]];
				mass_offsets_ndx[i] = i;
				if (max_size<sizes[noms[i]])
					max_size = sizes[noms[i]];
			} else {
				mass_offsets_ndx[i] = -1;
				mass_offsets[i] = -1;
			}
		}
		//sort
		boolean swap;
		// Bubble sort of offsets with their request positions; swap stays true only on a pass with
		// no exchange, and missing entries (-1) sort to the front.
		do {
			swap = true;
			for (int i1=0; i1<len-1; i1++) {
				if (mass_offsets[i1] > mass_offsets[i1+1]) {
					int tmp = mass_offsets[i1];
					mass_offsets[i1] = mass_offsets[i1+1];
					mass_offsets[i1+1] = tmp;
					tmp = mass_offsets_ndx[i1];
					mass_offsets_ndx[i1] = mass_offsets_ndx[i1+1];
					mass_offsets_ndx[i1+1] = tmp;
					swap = false;
				}
			}
		} while (!swap);
		Bitmap[] res = new Bitmap[len];
		int size,col_skip;
		// One buffer sized for the largest requested entry is reused for every read.
		byte[] b = new byte[max_size + 1];
		BitmapFactory.Options opts = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mutable) {
			opts = new BitmapFactory.Options();
			opts.inMutable = mutable;
		}
		try {
			size = 0;
			DataInputStream stream = new DataInputStream(assets.open(filename));
			Bitmap tbmp;
			for (int i = 0; i < len; i++) {
				int nm = mass_offsets_ndx[i];
				if (nm < 0)	continue;//if name is null, this loop full skipped
				col_skip = mass_offsets[i];
				if (i>0) {
					// Equal offsets are adjacent after sorting, so a duplicate reuses the previous
					// Bitmap; size keeps the last read size, which still fits the next skip.
					if (mass_offsets[i] == mass_offsets[i-1]) {
						res[nm] = res[mass_offsets_ndx[i-1]];
						continue;
					}
					// Skips from where the previous read ended: entries at 100 (size 40) and 300
					// give skips of 100, then 300 - (100 + 40) = 160.
					if (mass_offsets[i-1]>-1) 
						col_skip -= mass_offsets[i-1] + size;
				}
				stream.skipBytes(col_skip);
				size = sizes[noms[nm]];
				stream.readFully(b, 0, size);
				if (opts != null)
					tbmp = BitmapFactory.decodeByteArray(b, 0, size, opts);
				else	
					tbmp = BitmapFactory.decodeByteArray(b, 0, size);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mutable) {
					res[nm] = tbmp.copy(Bitmap.Config.ARGB_8888, true);
					tbmp.recycle();
				}
				else
					res[nm] = tbmp;
			}
			stream.close();
			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, so callers get null instead of a partial array.
		return null;
	}
	/**
	 * Big-endian; masks stop sign extension, so bytes 00 00 01 2C give 300.
	 */
	public static int bytesToInt(byte[] bytes, int offs) {
		return ((bytes[offs] << 24 ) & 0xff000000)
				| ((bytes[offs+1] << 16 ) & 0xff0000)
				| ((bytes[offs+2] << 8 ) & 0xff00) 
				| (bytes[offs+3] & 0xff);
	}
}
