/*
 * Caches the single icon view of a widget row so getView finds it once.
 */
package com.vallerio.adapter;

import android.widget.ImageView;

class WidgetViewHolder {
    ImageView iconView;
}
