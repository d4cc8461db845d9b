/*
 * A full-screen white panel that centers one 26sp text telling the user the page does not support
 * the current orientation; the constructor flag picks the message, true giving the landscape text
 * and false the portrait one.
 */
package eps.element;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InformationElement extends LinearLayout {
    TextView content;
    private String text_v = "此頁不支持豎屏，請調整方向";
    private String text_h = "此頁不支持橫屏，請調整方向";
    private boolean isHScreen;
    public InformationElement(Context context,boolean HS){
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Fills its parent in both directions so the notice covers the whole page behind it.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            content = new TextView(context);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
        isHScreen = HS;
            if(HS)
                content.setText(text_h);
            else
                content.setText(text_v);
        addView(content);
        addOnAttachStateChangeListener(attchStateChangeListener);
    }
    OnAttachStateChangeListener attchStateChangeListener = new OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {

        }

        @Override
        public void onViewDetachedFromWindow(View view) {}
    };
}
