/*
 * Makes a grid cell as tall as it is wide.
 */
package at.selvarex.tuwien.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// keeps the item square by using the width as height
public class SquareGridItem extends RelativeLayout {

    public SquareGridItem(Context context) {
        super(context);
    }

    public SquareGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // The width spec is passed in both places, so height is measured under the same size and
        // mode as width.
        super.onMeasure( widthMeasureSpec, widthMeasureSpec );
    }
}
