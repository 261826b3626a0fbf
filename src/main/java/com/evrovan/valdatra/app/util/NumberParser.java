/*
 * Maps a category and a level to a drawable resource id, where -1 means no icon.
 * resolveIconOrDefault parses the category from a string and falls back to the caller's default
 * for empty text, text that does not parse, or a negative result. Level 0 reads the primary table.
 * Level 1 maps category 4 to a fixed drawable and otherwise uses the primary table. Level 2 reads
 * the secondary table, and any other level gives -1.
 */
package com.evrovan.valdatra.app.util;

import android.text.TextUtils;

import com.sg.valdatra.R;

public class NumberParser {
	private static final int[] primaryIcons = new int[]{};
	private static final int[] secondaryIcons = new int[]{};

	public static int resolveIconOrDefault(String categoryValue, int level, int defaultIcon){
		if(!TextUtils.isEmpty(categoryValue)){
			try{
				// Text that does not parse, such as "abc", throws and is swallowed, leaving
				// defaultIcon as it was.
				int category = Integer.parseInt(categoryValue);
				int categoryIcon = resolveIcon(category, level);
				if(categoryIcon >= 0){
					defaultIcon = categoryIcon;
				}
			}catch(Exception e){
			}
		}
		return defaultIcon;
	}

	private static int lookupPrimary(int cateogry){
		// Indexes outside the table give -1 instead of throwing.
		return (cateogry >= 0 && cateogry < primaryIcons.length) ?
				primaryIcons[cateogry] : -1;
	}

	private static int lookupSecondary(int category){
		int categoryIcon;
		switch(category){
		case 4:
			categoryIcon = R.drawable.float_view_tuangou;
			break;
		default:
			categoryIcon = lookupPrimary(category);
			break;
		}
		return categoryIcon;
	}

	private static int lookupTertiary(int category){
		return (category >= 0 && category < secondaryIcons.length) ?
				secondaryIcons[category] : -1;
	}

	public static int resolveIcon(int category, int level){
		int categoryIcon;
		switch(level){
		case 0:
			categoryIcon = lookupPrimary(category);
			break;
		case 1:
			categoryIcon = lookupSecondary(category);
			break;
		case 2:
			categoryIcon = lookupTertiary(category);
			break;
		default:
			categoryIcon = -1;
			break;
		}
		return categoryIcon;
	}

	public static int resolveIcon(int category){
		return resolveIcon(category, 0);
	}
}
