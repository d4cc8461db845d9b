/*
 * Tracks cells waiting for an image so that, when the image reports in, the right cell can be
 * tidied and its loading listener told. Entries live in a Hashtable keyed by an int.
 * handleForImageLoadingFinish looks them up by the reporting ImageView's hashCode, so addItem must
 * be given that same hashCode as its key. The single instance is created on the first getInstance
 * call, and cleanInstance empties and drops it so the next call starts with an empty table.
 */
package eps.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import eps.component.flipper.FlipperItem;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * 图片加载管理器
 * 单例模式,允许在每个层级中可使用
 */
public final class ImageLoadingManager {

    private static ImageLoadingManager instance;
    private Hashtable<Integer, DataModel> hashtable;

    public static ImageLoadingManager getInstance() {
        if (instance == null) {
            instance = new ImageLoadingManager();
        }
        return instance;
    }

    private ImageLoadingManager() {
        hashtable = new Hashtable<Integer, DataModel>();
    }

    public static void cleanInstance() {
        if (instance != null) {
            instance.hashtable.clear();
        }
        instance = null;
    }

    /**
     * 添加一个模块到数据层
     *
     * @param i               查找用的键
     * @param parent          一页中一个Cell内的元素的容器
     * @param coverViewCode   该Cell的最底层（背景）View的Code
     * @param paramAdapterConfiguration
     */
    public void addItem(int i, FlipperItem parent, int coverViewCode, AdapterConfiguration paramAdapterConfiguration) {
        // An existing entry under the same key is replaced.
        DataModel model = new DataModel(parent, coverViewCode, paramAdapterConfiguration);
        hashtable.put(i, model);
    }

    /**
     * 当图片加载完毕后调用该方法用于清理缓存消息
     *
     * @param imageView 容器中的一个完成加载的元素
     * @param action    状态，"finish" 表示加载成功
     */
    public void handleForImageLoadingFinish(ImageView imageView, String action) {
        final int code = imageView.hashCode();
        DataModel model = hashtable.get(code);
        if (model == null) {
            return;
        }
        // Only the exact string "finish" counts as success; any other action cancels.
        if (action.contentEquals("finish")) {
            model.finish();
        } else {
            model.cancel();
        }

        // The entry is removed after one report, so a second report for the same view finds
        // nothing and returns early.
        hashtable.remove(code);
    }

    /**
     * Removes the first entry whose model belongs to the parent with this hashCode. The loop stops
     * right after the removal, so the Hashtable iterator is never advanced after the table has
     * changed. Other entries for the same parent remain.
     */
    public void clearModelWhenIsExist(int id) {
        Set<Map.Entry<Integer, DataModel>> set = hashtable.entrySet();
        for (Map.Entry<Integer, DataModel> entry : set) {
            Integer key = entry.getKey();
            DataModel DataM = entry.getValue();
            if (id == DataM.getID()) {
                hashtable.remove(key);
                break;
            }
        }
    }

    public void changImageLayoutParams(ImageView imageView, Bitmap bitmap) {
    }

    class DataModel {
        private Integer ID;
        private FlipperItem parent;
        private int coverViewCode;
        private AdapterConfiguration configuration;

        public DataModel(FlipperItem p, int cv, AdapterConfiguration paramAdapterConfiguration) {
            // ID is the parent's hashCode, which clearModelWhenIsExist matches against.
            ID = p.hashCode();
            parent = p;
            coverViewCode = cv;
            configuration = paramAdapterConfiguration;

        }

        /**
         * 图片加载完成后调用
         */
        public void finish() {
            // 最上层为封面View时，移除其下的其它View
            if (parent.getChildCount() > 0) {
                // The last child is the topmost one. If it is the cover view (matched by
                // hashCode), every child below it is removed. Example: three children with the
                // cover on top gives removeViews(0, 2), which leaves only the cover.
                int index = parent.getChildAt(parent.getChildCount() - 1).hashCode();
                if ((coverViewCode == index) && parent.getChildCount() > 1) {
                    parent.removeViews(0, parent.getChildCount() - 1);
                }
            }

            // The listener is told finish whether or not any views were removed.
            configuration.getLoadingThumblistener().finish(null);
        }

        public void cancel() {
            configuration.getLoadingThumblistener().cancel();
        }

        public Integer getID() {
            return ID;
        }

        public void setID(Integer iD) {
            ID = iD;
        }


    }

}
