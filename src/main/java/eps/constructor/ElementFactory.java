/*
 * Creates the content elements that ElementBuilder places on a page and adds each one to its
 * parent to fill it. The page's position and size are passed to the element itself, not set
 * through the parent's layout. It also wraps a ViewCallbackListener so that, when a page finishes,
 * older views stacked in a container are removed before the wrapped listener is called.
 */
package eps.constructor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import eps.element.CoverElement;
import eps.element.InformationElement;
import eps.element.StandBookElement;

import util.ViewCallbackListener;

public class ElementFactory
{

    public CoverElement createElement_Cover(Context ctx, ViewGroup parent, FrameLayout.LayoutParams params, String url)
    {
        int left_off = params.leftMargin;
        int top_off = params.topMargin;
        int width = params.width;
        int height = params.height;

        CoverElement cover = new CoverElement(ctx, url, left_off, top_off, width, height);

        // The cover is added at MATCH_PARENT; its own offsets and size, from the params' margins
        // and dimensions, position the image inside it.
        parent.addView(cover, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return cover;
    }

    public StandBookElement createElement_StandBook(Context ctx, ViewGroup parent, String[] thumbs, FrameLayout.LayoutParams params, int left_width, int left_height, int right_width, int right_height)
    {

        // Takes the frame from params and a separate width and height for each half.
        StandBookElement book = new StandBookElement(ctx, thumbs[0], thumbs[1], params.leftMargin, params.topMargin, params.width, params.height, left_width, left_height, right_width, right_height);

        parent.addView(book, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return book;

    }

    public void createElement_Information(Context ctx, ViewGroup parent, boolean fangxiang_h)
    {
        InformationElement information = new InformationElement(ctx, fangxiang_h);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The information element fills the parent and is centred in it.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        parent.addView(information, params);

    }

    public ViewCallbackListener createCallBackListener(final ViewGroup container, final int count, final ViewCallbackListener listener)
    {
        return new ViewCallbackListener()
        {

            @Override
            public void finish(View pageView)
            {
                if (count > 1)
                {
                    if (container != null)
                    {
                        // removeViews(0, count - 1) clears the views from index 0 up to count - 2
                        // and keeps the newest: with count 3, the views at 0 and 1 go. With count
                        // 1 or less, or a null container, nothing is removed, but the wrapped
                        // listener is still called.
                        container.removeViews(0, count - 1);
                    }
                }

                listener.finish(pageView);
            }

            @Override
            public void cancel()
            {
                listener.cancel();
            }
        };
    }

}
