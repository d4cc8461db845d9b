/*
 * Shows a bookmark popup inside a given container where the user picks, creates, renames or
 * deletes a bookmark category, then saves the bookmark for one article or for a two-article page
 * pair. Categories are loaded from DBOpenHelper into categoryArr, which both CategoryAdapter
 * instances read. In select mode a pseudo-category with id 0 sits at index 0; it is taken out when
 * edit mode starts and put back when it ends. Select mode picks a category and saves the bookmark,
 * while edit mode renames rows in place and holds each typed name until the next edit-state change
 * writes it. Saving, or tapping the dark background in select mode, removes the popup and calls
 * the callback's finish.
 */
package eps.component;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.R;
import com.activity.ReaderMessage;

import java.util.ArrayList;

import modle.ArticleModle;
import modle.ArticlePageAdapter;
import modle.DBOpenHelper;
import modle.GaTrackerReader;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkCategoryLayout {
    private final int PageType_One=1;                           // 1頁
    private final int PageType_Two=2;                           // 2頁
    /**
     * One-page mode bookmarks articleModle; two-page mode bookmarks articleModle1 and
     * articleModle2 together.
     */
    private int PageType=PageType_One;                          // 頁面類型
    private final int StateMode_Select=1;                       // 分類狀態：選擇
    private final int StateMode_Edit=2;                         // 分類狀態：編輯
    /**
     * Select mode picks a category for saving; edit mode renames and deletes categories, with the
     * add field and the edit button hidden.
     */
    private int stateMode=StateMode_Select;                     // 分類狀態：初始選擇
    /**
     * Zero-based, and analytics labels report it plus one. Only the one-page constructor sets it,
     * so two-page saves use 0.
     */
    private int cellIndex=0;                                    // 書籤位置
    private Context context=null;
    private ViewGroup containerViewGroup=null;
    /**
     * The inflated popup; removing it from containerViewGroup closes the popup.
     */
    private ViewGroup contentViewGroup=null;
    private InputMethodManager imm = null;
    private DBOpenHelper dbOpenHelper=null;
    private ArticleModle articleModle=null;
    private TextView saveTextView=null;
    private TextView editTextView=null;
    private EditText addEditText=null;
    private ListView listView=null;
    /**
     * Both adapters read the shared categoryArr; the edit adapter is created on the first tap of
     * the edit button.
     */
    private CategoryAdapter categoryAdapter_Select=null;        // 分類適配器-選擇
    private CategoryAdapter categoryAdapter_Edit=null;          // 分類適配器-編輯
    private BookMarkCallback bookMarkCallback=null;
    /**
     * Rows from the database as id/name objects, with UncategorizedObj at index 0 only while in
     * select mode.
     */
    private ArrayList<JSONObject> categoryArr=null;
    /**
     * Pseudo-category with id 0, listed only in select mode, so it can never be renamed or
     * deleted.
     */
    private JSONObject UncategorizedObj=null;

    // other
    private ArticleModle articleModle1=null;
    /**
     * articleModle1 and this field are set only by the two-page constructor; articleModle stays
     * null in that mode.
     */
    private ArticleModle articleModle2=null;

    /**
     * Called after the popup has been removed, either by saving or by a background tap in select
     * mode.
     */
    public interface BookMarkCallback{
        void finish();
    }

    public void setBookMarkCallback(BookMarkCallback bookMarkCallback){
        this.bookMarkCallback=bookMarkCallback;
    }

    public BookMarkCategoryLayout(Context context,
                                  ViewGroup containerViewGroup,
                                  ArticleModle articleModle,
                                  int cellIndex){
        this.PageType=PageType_One;
        this.context=context;
        this.containerViewGroup=containerViewGroup;
        this.articleModle=articleModle;
        this.cellIndex=cellIndex;
        this.init();
    }

    // 2頁书籤類型
    public BookMarkCategoryLayout(Context context, ViewGroup containerViewGroup, ArticleModle articleModle1, ArticleModle articleModle2){
        this.PageType=PageType_Two;
        this.context=context;
        this.containerViewGroup=containerViewGroup;
        this.articleModle1=articleModle1;
        this.articleModle2=articleModle2;
        this.init();
    }

    /**
     * Order matters: UncategorizedObj must exist before refreshCategroyArr prepends it, and
     * categoryArr must be loaded before the adapter looks up the selected position and the list
     * asks for its count.
     */
    private void init(){

        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 資料庫
        dbOpenHelper=DBOpenHelper.getInstance(context);

        // 建構預設的分類
        UncategorizedObj=new JSONObject();
        try{
            UncategorizedObj.put("id",0);
            UncategorizedObj.put("name","Uncategorized");
        }catch (JSONException e){
            e.printStackTrace();
        }

        // 刷新分類
        this.refreshCategroyArr();

        // 容器
        contentViewGroup=(ViewGroup)LayoutInflater.from(context).inflate(R.layout.book_mark_setting, null);
        containerViewGroup.addView(contentViewGroup);

        // 黑色背景區域
        contentViewGroup.findViewById(R.id.bookmark_bg).setOnClickListener(new BgOnClick());

        // 彈出框區域
        contentViewGroup.findViewById(R.id.bookmark_body).setOnClickListener(new BodyOnClick());

        // 保存按鈕
        saveTextView=(TextView)contentViewGroup.findViewById(R.id.bookmark_save);
        saveTextView.setOnClickListener(new SaveButtonOnClick());

        // 編輯按鈕
        editTextView=(TextView)contentViewGroup.findViewById(R.id.bookmark_edit);
        editTextView.setOnClickListener(new EditButtonOnClick());

        // 添加分類編輯框
        addEditText=(EditText)contentViewGroup.findViewById(R.id.bookmark_add_edittext);
        addEditText.setOnEditorActionListener(new CategoryOnKeyListener());
        MaxLengthWatcher maxLengthWatcher=new MaxLengthWatcher(addEditText);
        addEditText.addTextChangedListener(maxLengthWatcher);

        // 列表
        listView=(ListView)contentViewGroup.findViewById(R.id.bookmark_category_list);
        categoryAdapter_Select=new CategoryAdapter();
        if(PageType==PageType_One){
            // Preselects the article's current category; setSelectItem scans categoryArr for the
            // matching id and falls back to position 0. Two-page mode keeps selectId 0, the
            // pseudo-category.
            categoryAdapter_Select.setSelectItem(dbOpenHelper.getBookMarkCategory(articleModle.getArticleID()));
        }
        listView.setAdapter(categoryAdapter_Select);
        // Scrolls so the preselected row is visible.
        listView.setSelection(categoryAdapter_Select.getSelectPosition());
        listView.setOnItemClickListener(new ListViewItemClick());
    }

    /**
     * Caps a category name at a weight of 13, where characters above the single-byte range count 2
     * and all others count 1.
     */
    private class MaxLengthWatcher implements TextWatcher{
        private EditText editText=null;
        public MaxLengthWatcher(EditText editText)   {
            this.editText=editText;
        }
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // 非ASCII字元算兩個長度
            int maxLength=13;
            int len=0;
            int zhLen=0;
            Editable editable = editText.getText();

            for (int i = 0; i<editable.length() ; i++)   {
                // A char differs from its byte cast whenever its value is above 127, so such
                // characters count double.
                if((int)editable.charAt(i) != (byte)editable.charAt(i)){
                    len+=2;
                    zhLen++;
                }else{
                    len++;
                }
                // Counting stops once the weight passes 13, so zhLen only counts wide characters
                // up to that point.
                if(len>maxLength){break;}
            }

            // The cap in characters is 13 minus the wide characters seen. Example: ten ASCII
            // letters then three wide ones reach weights 10, 12 and 14 and stop with zhLen 2, so
            // the cap is 11 and the 13-character text is cut to its first 11, weight 12. Seven
            // wide characters stop at weight 14 with zhLen 7, giving a cap of 6.
            maxLength=maxLength-zhLen;
            int selEndIndex = Selection.getSelectionEnd(editable);
            int length=editable.length();
            if(length > maxLength)  {
                String str=editable.toString().substring(0,maxLength);
                // setText replaces the text and moves the cursor, so the old cursor end is clamped
                // to the new length and put back.
                editText.setText(str);
                editable = editText.getText();
                int newLen = editable.length();
                if(selEndIndex > newLen)  {
                    selEndIndex =editable.length();
                }
                Selection.setSelection(editable,selEndIndex);
            }

            // In edit mode the add field is hidden, so only a row's edit field reaches this; the
            // typed name is held until setEditState writes it.
            if(stateMode==StateMode_Edit && editText.getVisibility()==View.VISIBLE){
                categoryAdapter_Edit.saveEditTempName(editable.toString());
            }
        }
    }

    /**
     * id 0 marks the add-category field; a nonzero id is the category being renamed in a row.
     */
    private class CategoryOnKeyListener implements TextView.OnEditorActionListener {
        private int id=0;
        public CategoryOnKeyListener(){}
        public CategoryOnKeyListener(int id){
            this.id=id;
        }
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                //隐藏软键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Add field: find or create the typed category and save the bookmark. Row field:
                // ending the edit writes the held name through setEditState.
                if(id==0){
                    saveNewCategory(v);
                }else{
                    categoryAdapter_Edit.setEditState(null,"");
                    categoryAdapter_Edit.notifyDataSetChanged();
                }
            }
            // Returns false so the editor's default handling of the action still runs.
            return false;
        }
    }

    // 保存新分類
    private void saveNewCategory(TextView textView){
        // The field is cleared before the lookup, and an empty name does nothing and leaves the
        // popup open. A nonzero id from findBookMarkCategory reuses that category instead of
        // adding a duplicate; after an add, the last inserted id is used, and a failed add saves
        // nothing.
        CharSequence name=textView.getText();
        textView.setText("");
        if(name.length()>0){
            int checkExistsId=dbOpenHelper.findBookMarkCategory(name.toString());
            if(checkExistsId!=0){
                this.saveBookMarkCategory(checkExistsId);
            }else{
                if(dbOpenHelper.addBookMarkCategory(name.toString())){
                    this.saveBookMarkCategory(dbOpenHelper.selectBookMarkCategoryLastId());
                }
            }
        }
    }

    // 刷新分類
    private void refreshCategroyArr(){
        // Reloads from the database; in edit mode the pseudo-category is left out so it cannot be
        // renamed or deleted.
        categoryArr=dbOpenHelper.selectBookMarkCategory();
        if(stateMode==StateMode_Select){
            categoryArr.add(0, UncategorizedObj);
        }
    }

    // 确认保存
    private class SaveButtonOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            // 點保存關閉輸入法
            imm.hideSoftInputFromWindow(contentViewGroup.getWindowToken(), 0);

            // 保存書籤
            if(stateMode==StateMode_Select){
                // Text in the add field takes priority over the list selection.
                if(addEditText.getText().length()==0){
                    saveBookMarkCategory(categoryAdapter_Select.getSelectItem());
                }else{
                    saveNewCategory(addEditText);
                }
            }

            // 編輯保存
            if(stateMode==StateMode_Edit){
                // Writes any held rename before leaving edit mode, then puts the pseudo-category
                // back at index 0 and reattaches the select adapter, whose selection is kept.
                categoryAdapter_Edit.setEditState(null,"");
                saveTextView.setText(R.string.action_done);
                addEditText.setVisibility(View.VISIBLE);
                editTextView.setVisibility(View.VISIBLE);
                stateMode=StateMode_Select;
                categoryArr.add(0,UncategorizedObj);
                listView.setAdapter(categoryAdapter_Select);
            }
        }
    }

    // 編輯點擊
    private class EditButtonOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ReaderMessage.show(context,"edit");
            stateMode=StateMode_Edit;
            editTextView.setVisibility(View.GONE);
            addEditText.setVisibility(View.GONE);
            saveTextView.setText(R.string.action_save);
            // Edit mode is entered only from select mode, where index 0 is UncategorizedObj. The
            // edit button stays hidden until save restores it, so the row is removed only once.
            categoryArr.remove(0);
            if(categoryAdapter_Edit==null){
                categoryAdapter_Edit=new CategoryAdapter();
            }
            listView.setAdapter(categoryAdapter_Edit);
        }
    }

    // 列表项目点击
    private class ListViewItemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(stateMode==StateMode_Select){
                int selectItem=0;
                try {
                    // Reads the id from the shared list, since the adapter's getItem returns null.
                    selectItem=categoryArr.get(position).getInt("id");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clearing the add field makes the save button use this selection instead of a
                // typed name.
                addEditText.setText("");
                // Stores the clicked position directly instead of searching for it by id.
                categoryAdapter_Select.setSelectItem(selectItem,position);
                categoryAdapter_Select.notifyDataSetChanged();
            }
        }
    }

    // 分類白色彈框容器點擊：攔截點擊，不觸發背景關閉
    private class BodyOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
        }
    }

    // 分類黑色背景點擊
    private class BgOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            // 關閉輸入框
            imm.hideSoftInputFromWindow(contentViewGroup.getWindowToken(), 0);

            // 編輯取消
            if(stateMode==StateMode_Edit){
                // In edit mode a background tap only ends the current row edit, writing any held
                // name, and the popup stays open.
                categoryAdapter_Edit.setEditState(null,"");
                categoryAdapter_Edit.notifyDataSetChanged();
            }

            // 關閉書籤界面
            if(stateMode==StateMode_Select){
                // In select mode the popup closes without saving.
                containerViewGroup.removeView(contentViewGroup);
                if(bookMarkCallback!=null){bookMarkCallback.finish();}
            }
        }
    }

    /**
     * 统一保存书籤
     */
    private void saveBookMarkCategory(int categoryId){

        // 1頁保存書籤
        if(PageType==PageType_One){
            // An existing bookmark only has its category changed and is reported as an Edit event;
            // otherwise a new one is added and reported as Added.
            if(dbOpenHelper.checkBookMarkExists(articleModle.getArticleID())){
                dbOpenHelper.updateBookMark(articleModle.getArticleID(), categoryId);
                String strCategory=dbOpenHelper.findBookMarkCategory(categoryId);
                // An empty category name is reported as Uncategorized. Example label tail: article
                // A12 at cellIndex 2 in category Work ends in A12/3/Work.
                if(strCategory.contentEquals("")){strCategory="Uncategorized";}
                GaTrackerReader.sendEvent("Bookmark","Edit/"+GaTrackerReader.Orientation, GaTrackerReader.BookLabel1+articleModle.getArticleID()+"/"+(cellIndex+1)+"/"+strCategory);
            }else{
                addBookMark(articleModle,cellIndex,categoryId);
            }
        }

        // 2頁保存書籤
        if(PageType==PageType_Two){
            // Both bookmarks are deleted and added again instead of updated, so both end up with
            // the chosen category and cellIndex 0.
            dbOpenHelper.deleteBookMark(articleModle1.getArticleID());
            dbOpenHelper.deleteBookMark(articleModle2.getArticleID());
            addBookMark(articleModle1,cellIndex,categoryId);
            addBookMark(articleModle2,cellIndex,categoryId);
        }

        // 隱藏書籤界面
        containerViewGroup.removeView(contentViewGroup);
        if(bookMarkCallback!=null){bookMarkCallback.finish();}
    }

    private void addBookMark(ArticleModle articleModle,int cellIndex, int categoryId){
        String articleId=articleModle.getArticleID();
        String articleJsonData=articleModle.getArticleJsonData().toString();
        String title=articleModle.getArticleTitle();
        String kicker=articleModle.getKicker();

        // 書籤文章名稱為空，找上一個非空標題
        if(articleModle.getPageType().contentEquals("standard") && !articleModle.isAD() && (title==null|| title.equals(""))){
            int vPageIndex=ArticlePageAdapter.getInstance().getVPageIndexByArticleID(articleId);
            for (int i=vPageIndex-1;i>=0;i--){
                ArticleModle temp=ArticlePageAdapter.getInstance().getVPageData(i);
                if(temp.getPageType().contentEquals("standard") && !temp.isAD()){
                    String tempTitle=temp.getArticleTitle();
                    String tempKicker=temp.getKicker();
                    if(tempTitle!=null && !tempTitle.equals("")){
                        // The borrowed title and kicker are set only while the JSON is re-read,
                        // then the article's own values are put back, so only the stored JSON
                        // carries them.
                        articleModle.setArticleTitle(tempTitle);
                        articleModle.setKicker(tempKicker);
                        articleJsonData=articleModle.getArticleJsonData().toString();
                        articleModle.setArticleTitle(title);
                        articleModle.setKicker(kicker);
                        break;
                    }
                }
            }
        }

        // others
        String coverImgPath=articleModle.getUnZipDirPath();                          // 封面
        // Uses the vertical thumbnail unless it is empty, otherwise the horizontal one.
        String coverName=articleModle.getThumb_v().contentEquals("")?articleModle.getThumb_h():articleModle.getThumb_v();
        String orientation=articleModle.getOrientation();
        dbOpenHelper.addBookMark(articleId,articleJsonData,coverImgPath,coverName,orientation,cellIndex,categoryId);
        String strCategory=dbOpenHelper.findBookMarkCategory(categoryId);
        if(strCategory.contentEquals("")){strCategory="Uncategorized";}
        GaTrackerReader.sendEvent("Bookmark","Added/"+GaTrackerReader.Orientation, GaTrackerReader.BookLabel1+articleId+"/"+(cellIndex+1)+"/"+strCategory);
    }

    /**
     * One class serves both lists: the select instance uses selectId and selectPosition, and the
     * edit instance uses editId, editState and editTempName. editState is "edit" for a row being
     * renamed, "delete" for a row showing its delete button, or empty.
     */
    private class CategoryAdapter extends  BaseAdapter{
        private JSONObject data=null;
        private Integer editId=null;
        private String editState="";
        private String editTempName="";                                 // 暫存用戶輸入的分類名
        private int selectId=0;
        private int selectPosition=0;

        public void setEditState(Integer editId,String editState){

            // 先保存上一個編輯項目暫存的分類名稱
            if(this.editId!=null && !editTempName.contentEquals("")){
                dbOpenHelper.editBookMarkCategory(this.editId,editTempName);
                editTempName="";
                refreshCategroyArr();
            }
            this.editId=editId;
            this.editState=editState;
            // The held name is dropped only when editing ends or after it has been written.
            if(editId==null){editTempName="";}
        }
        public String getEditState(){return this.editState;}
        public Integer getEditId(){return this.editId;}
        public void saveEditTempName(String tempName){editTempName=tempName;}
        public void setSelectItem(int id){
            this.selectId=id;
            this.selectPosition=0;
            try {
                // Linear search by id; if no row matches, position 0 is kept.
                for (int i=0;i<categoryArr.size();i++){
                    if(categoryArr.get(i).getInt("id")==id){
                        this.selectPosition=i;
                        break;
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        public void setSelectItem(int id,int position){
            this.selectId=id;
            this.selectPosition=position;
        }
        public int getSelectItem(){return this.selectId;}
        public int getSelectPosition(){return this.selectPosition;}
        @Override
        public Object getItem(int position) {return null;}
        @Override
        public long getItemId(int position) {return 0;}
        @Override
        public int getCount() {return categoryArr.size();}

        @Override
        public View getView(int position, View currentView, ViewGroup parent) {

            ViewHolder holder=null;
            // Recycled rows keep their holder and the MaxLengthWatcher added when the row was
            // first inflated.
            if(currentView==null){
                holder=new ViewHolder();
                currentView=LayoutInflater.from(context).inflate(R.layout.book_mark_category_listitem,null);
                holder.textView=(TextView)currentView.findViewById(R.id.bookmark_category_textview);
                holder.editText=(EditText)currentView.findViewById(R.id.bookmark_category_edittext);
                holder.delButton=(Button)currentView.findViewById(R.id.bookmark_category_button);
                MaxLengthWatcher maxLengthWatcher=new MaxLengthWatcher(holder.editText);
                holder.editText.addTextChangedListener(maxLengthWatcher);
                currentView.setTag(holder);
            }else{
                holder=(ViewHolder)currentView.getTag();
            }

            data=categoryArr.get(position); // {"id":1,"name":"xxx"},{"id":2,"name":"yyy"},....
            try {
                holder.textView.setText(data.getString("name"));
                // Rebound on every call because a recycled row may now show a different category.
                holder.id=data.getInt("id");

                //1.任意點觸編輯狀態
                if(editId!=null && data.getInt("id")==editId){
                    if(editState.contentEquals("edit")){
                        // A held name wins over the stored one, so typing survives list redraws.
                        if(!editTempName.contentEquals("")){
                            holder.editText.setText(editTempName);
                        }else{
                            holder.editText.setText(data.getString("name"));
                        }
                        holder.textView.setVisibility(View.GONE);
                        holder.editText.setVisibility(View.VISIBLE);
                        holder.editText.setFocusableInTouchMode(true);
                        holder.editText.requestFocus();
                        // Forces the keyboard up and puts the cursor at the end of the text.
                        imm.showSoftInput(holder.editText, InputMethodManager.SHOW_FORCED);
                        holder.editText.setSelection(holder.editText.getText().length());
                        holder.delButton.setVisibility(View.GONE);
                    }

                    //2.顯示刪除按鈕狀態
                    if(editState.contentEquals("delete")){
                        holder.textView.setVisibility(View.VISIBLE);
                        holder.editText.setVisibility(View.GONE);
                        holder.delButton.setVisibility(View.VISIBLE);
                    }
                }
                //3.填充狀態
                else {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.editText.setVisibility(View.GONE);
                    holder.delButton.setVisibility(View.GONE);
                }

                /**
                 * 選中高亮顯示
                 * 未選中背景顏色變回透明色
                 */
                currentView.setBackgroundColor(Color.TRANSPARENT);
                // The background is reset first because a recycled row may still carry the
                // highlight. Only the select list highlights, with a black overlay at alpha 30 of
                // 255.
                if(stateMode==StateMode_Select && holder.id==selectId){
                    currentView.setBackgroundColor(Color.argb(30,0,0,0));
                }

                // 編輯狀態時綁定項目的點擊、滑動與刪除事件
                if(stateMode==StateMode_Edit){
                    // Listeners are set on every bind, replacing those set for the row's previous
                    // category.
                    holder.bindAction();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return currentView;
        }

        /**
         * Holds a row's views and the id of the category it currently shows, which the listeners
         * read when an event fires.
         */
        private class ViewHolder{
            public TextView  textView=null;
            public Button    delButton=null;
            public EditText  editText=null;
            public int       id=0;
            public void bindAction(){

                // 點擊切換編輯狀態
                this.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row that shows its delete button cancels that state; any other
                        // tap starts renaming it. A delete state is only ever set with a non-null
                        // editId, so this comparison never meets a null.
                        if(categoryAdapter_Edit.getEditState().contentEquals("delete") && id== categoryAdapter_Edit.getEditId()){
                            categoryAdapter_Edit.setEditState(null,"");
                        }else{
                            categoryAdapter_Edit.setEditState(id,"edit");
                        }
                        categoryAdapter_Edit.notifyDataSetChanged();
                    }
                });

                // 分類編輯
                editText.setOnEditorActionListener(new CategoryOnKeyListener(id));

                // 刪除
                delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After deleting, the list is reloaded. If the deleted category was
                        // selected, the select adapter falls back to id 0 at position 0, the
                        // pseudo-category it regains when edit mode ends.
                        dbOpenHelper.deleteBookMarkCategory(id);
                        refreshCategroyArr();
                        categoryAdapter_Edit.notifyDataSetChanged();
                        if(id==categoryAdapter_Select.getSelectItem()){
                            categoryAdapter_Select.setSelectItem(0,0);
                        }
                    }
                });

                // 滑動列表刪除相關
                this.textView.setOnTouchListener(new ItemOntouch());
                this.editText.setOnTouchListener(new ItemOntouch());
            }

            /**
             *  設置滑動列表刪除項目
             */
            private class ItemOntouch implements View.OnTouchListener {
                /**
                 * X positions in pixels within the touched view.
                 */
                private float startX=0;
                private float endX=0;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_DOWN:
                            startX=event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            endX=event.getX();
                            // A leftward move of more than 50 pixels shows the delete button.
                            // Example: down at x 200 and a move to x 140 gives 60, so the row
                            // switches to delete state and the event is consumed. Smaller moves
                            // return false, so taps still reach the click listener.
                            if (startX - endX > 50) {
                                categoryAdapter_Edit.setEditState(id, "delete");
                                categoryAdapter_Edit.notifyDataSetChanged();
                                return true;
                            }
                            break;
                    }
                    return false;
                }
            }
        }
    }
}
