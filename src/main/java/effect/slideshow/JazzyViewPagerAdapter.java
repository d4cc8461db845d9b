/*
 * Presents a list of JSON content items as a nearly endless pager: it reports a count far larger
 * than the list, and it maps each pager position back into the list by modulo. For each page it
 * builds a FrameLayout and has EffectManager create an effect inside it. It records that effect
 * with its pager position, then destroys every recorded effect more than two positions away from
 * the new page. Pages are registered with the JazzyViewPager by position, so destroyItem can look
 * them up again, and onDestroy tears down every effect still tracked.
 */
package effect.slideshow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import effect.EffectManager;
import effect.EffectModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class JazzyViewPagerAdapter extends PagerAdapter {

    private final String TAG = JazzyViewPagerAdapter.class.getSimpleName();
    private final int offScreenPageLimit = 1;
    private final String mEffect = "Effect";
    private final String mPosition = "Position";
    private HashMap<String, Object> effectMap;
    private JazzyViewPager mViewPager;
    private ArrayList<HashMap<String, Object>> subView = new ArrayList<>();
    private ArrayList<JSONObject> contentList;
    private Context mContext;
    private int virtualSetOfData = 100;
    private String homeDirPath;
    private int left;
    private int top;
    private int width;
    private int height;

    public JazzyViewPagerAdapter(JazzyViewPager viewPager, Context context, ArrayList<JSONObject> content, String homeDirPath) {
        mViewPager = viewPager;
        mContext = context;
        contentList = content;
        this.homeDirPath = homeDirPath;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Several pager positions share one content item. For example, with 3 items, positions 1,
        // 4 and 7 all show item 1.
        int realPosition = getRealPositon(position);
        JSONObject ob = contentList.get(realPosition);
        FrameLayout layout = new FrameLayout(mContext);
        // A fresh map per page, so subView holds one entry per instantiated position.
        effectMap = new HashMap<>();
        effectMap.put(mEffect, EffectManager.createEffect(mContext, ob, layout, homeDirPath));
        effectMap.put(mPosition, position);
        subView.add(effectMap);

        //Memory Free
        if (subView != null && subView.size() > 0) {
            // Walks backwards so that remove(i) never shifts an entry that has not been visited
            // yet.
            for (int i = subView.size() - 1; i >= 0; i--) {
                HashMap<String, Object> tempHash = subView.get(i);
                // Example: creating position 205 destroys an effect recorded at 202 (distance 3)
                // but keeps 203 (distance 2).
                if (Math.abs((position - ((Integer) tempHash.get(mPosition)))) > 2) {
                    if (tempHash.get(mEffect) != null)
                        ((EffectModel) tempHash.get(mEffect)).onDestroy();
                    subView.remove(i);
                }
            }
        }

        // The layout's visibility follows the pager's hide flag only at creation time.
        if (mViewPager.getNeedHide())
            layout.setVisibility(View.INVISIBLE);
        else
            layout.setVisibility(View.VISIBLE);

        container.addView(layout);
        // Registers the page by position; destroyItem relies on this map to find the view again.
        mViewPager.setObjectForPosition(layout, position);

        return layout;
    }

    @Override
    public int getCount() {
        if (contentList != null)
            return virtualSetOfData * contentList.size() * 2 + contentList.size();
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // OutlineContainer wraps the page, so the match is made against its first child.
        if (view instanceof OutlineContainer) {
            return ((OutlineContainer) view).getChildAt(0) == object;
        } else {
            return view == object;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up through the pager's position map, not taken from the object
        // argument.
        container.removeView(mViewPager.findViewFromObject(position));
        mViewPager.removeObjFromMap(position);
    }

    private int getRealPositon(int position) {
        // Example: with 3 items, position 7 maps to 1; positions below the size are returned
        // unchanged.
        return (position >= contentList.size()) ? position % contentList.size() : position;
    }


    /**
     * Calls onDestroy on every effect still tracked and empties the list, so later pages start
     * with no tracked entries.
     */
    public void onDestroy() {
        if (subView != null && subView.size() > 0) {
            for (int i = 0; i < subView.size(); i++) {
                HashMap<String, Object> tempHash = subView.get(i);
                EffectModel model = (EffectModel) tempHash.get(mEffect);
                if (model != null)
                    model.onDestroy();
            }
            subView.clear();
        }
    }
}
