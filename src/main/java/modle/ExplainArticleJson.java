/*
 * Builds page-layout JSON for article pages by fitting page images and the frames in a data.js
 * description to the device screen. calculateScale turns a page size and the device size into a
 * scale factor plus left or top centering offsets, and stores them in shared fields.
 * createStandardPage and createStandardEffect then read those fields, so a scale must be computed
 * before either is called. explainEffectJsonFile reads a folder's data.js, derives the page size,
 * and scales every layer in place through scaleEffect, which dispatches on effectType and recurses
 * into nested layers before writing data_explain.js. The two explainStandard methods wrap one or
 * two page images in a single-cell page whose Standard layer embeds such scaled folder data as its
 * dropdown.
 */
package modle;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExplainArticleJson {
	
	private Context context;
	/**
	 * Reassigned on every explainEffectJsonFile call to the data_explain.js of the folder being
	 * processed.
	 */
	private File explainJsonFile = null;
	private String explainFileName = "data_explain.js";
	private String originalFileName = "data.js";
	int statusBarHeight = 0;//状态栏的高度
	private int deviceHeight = 0;
	private int deviceWidth = 0;
	private int pageHeight = 0;
	private int pageWidth = 0;
	private int leftOffset = 0;
	private int topOffset = 0;
	private float scale = 1.0f;
	private String FS = File.separator;
	/**
	 * While this is 0, the existence checks on data_explain.js are bypassed and both
	 * explainStandard and explainEffectJsonFile rebuild their output on every call.
	 */
	private int createCacheFile = 0;

	/**
	 * Takes the device size from the application's current display metrics.
	 */
	public ExplainArticleJson(Context ctx) {
		context = ctx;
		setScreenResolution();
	}
	
	/**
	 * Takes the target size directly; explainStandard uses this to scale folder data into a
	 * reduced area instead of the full screen.
	 */
	public ExplainArticleJson(Context ctx, int dHeight, int dWidth) {
		context = ctx;
		deviceHeight = dHeight;
		deviceWidth = dWidth;
	}
	
	public String getExplainFileName()
	{
		return explainFileName;
	}
	
    public int getDeviceHeight(){
        return deviceHeight;
    }
    
    public int getDeviceWidth(){
        return deviceWidth;
    }
    
    public void setDeviceHeight(int dHeight){
        this.deviceHeight = dHeight;
    }
    
    public void setDeviceWidth(int dWidth){
        this.deviceWidth = dWidth;
    }
    
    /**
     * isScale is unboxed, so it must not be null; true returns the height after the last computed
     * scale, rounded half up.
     */
    public int getPageHeight(Boolean isScale){
    	if(isScale)
    	{
    		return formatDouble((double)pageHeight*scale);
    	}else
    	{
    		return pageHeight;
    	}    	
    }
    
    public int getPageWidth(Boolean isScale){
    	if(isScale)
    	{
    		return formatDouble((double)pageWidth*scale);
    	}else
    	{
    		return pageWidth;
    	}
    }
    
    public int getLeftOffset(){
    	return leftOffset;
    }
    
    public int getTopOffset(){
    	return topOffset;
    }

    /**
     * Only the stored device size is swapped; scale and offsets from an earlier calculateScale
     * stay as they were until it runs again.
     */
    public void exchangeDeviceWidthHeight()
    {
    	int temp = 0;
    	temp = deviceHeight;
    	deviceHeight = deviceWidth;
    	deviceWidth = temp;
    }
    
    /**
     * Returns the built page, or null when data_explain.js already exists and createCacheFile is
     * nonzero, because page is only assigned inside the rebuild branch.
     */
    public JSONObject explainStandard(String imgUrl,String newImgName,String folderPath)
    {
        JSONObject page = null;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true; 
        
        // Only the image header is read, so outWidth and outHeight are filled without loading
        // pixels.
        BitmapFactory.decodeFile(imgUrl, newOpts);
        pageWidth = newOpts.outWidth;
        pageHeight = newOpts.outHeight;
        // Forces fit to width: for a 1080x1920 device and a 1536x2048 image, scale is 1080/1536 =
        // 0.703, scaled height 1440, topOffset (1920-1440)/2 = 240.
        calculateScale(pageWidth,pageHeight,true);  
        // The output is written beside the image, not into folderPath.
        String classicalFilePath = new File(imgUrl).getParent()+FS+explainFileName;
        File templateJson = new File(classicalFilePath);
        if(!templateJson.exists()||createCacheFile == 0)
        {
            JSONObject bgEffect = null;
            JSONObject cell = null;
            JSONObject tempJsonObject = null;
            JSONArray dropdownArray = null;
            JSONArray bgArray = null;
            JSONArray thumbArray = null;
            String likeClassicalFolderPath = "";
            try 
            {            			
                page = createStandardPage(newImgName);
                // An empty folderPath gives a layer with no auto scroll; otherwise the folder's
                // data.js must exist for any dropdown content.
                if(!folderPath.contentEquals(""))
                {
                    String originalFilePath = folderPath + FS + originalFileName;
                    File originalJson = new File(originalFilePath);
                    if(originalJson.exists())
                    {
                        // A fresh explainer sized to the full screen scales the folder's data and
                        // writes that folder's own data_explain.js; its result replaces nothing in
                        // this object's fields.
                        ExplainArticleJson explainer = new ExplainArticleJson(context);
                        likeClassicalFolderPath = folderPath;
                        cell = explainer.explainEffectJsonFile(likeClassicalFolderPath);
                        if(cell != null)
                        {
                        tempJsonObject = cell.getJSONArray("cells").getJSONObject(0);
                        
                        // rowHeight here is already scaled by the nested explainer, so the scroll
                        // distance is in screen pixels.
                        bgEffect = createStandardEffect(tempJsonObject.getInt("rowHeight"));                        
                        dropdownArray = new JSONArray();
                        thumbArray = new JSONArray();
                        if(tempJsonObject.has("thumb"))
                        {
                            thumbArray.put(likeClassicalFolderPath + FS + tempJsonObject.getString("thumb"));
                        }else
                        {
                            // An empty string keeps the banner array at one entry when the cell
                            // has no thumb.
                            thumbArray.put("");
                        }

                        dropdownArray.put(cell);
                        bgEffect.getJSONObject("properties").put("banner", thumbArray);
                        bgEffect.getJSONObject("properties").put("dropdown", dropdownArray);
                        }
                    }
                }else
                {
                    bgEffect = createStandardEffect(0);
                }
                // Covers a missing data.js and a folder whose data.js has no cells, both of which
                // leave bgEffect null.
                if(bgEffect == null)
                    bgEffect = createStandardEffect(0);
                bgEffect.getJSONObject("properties").put("horizontal", false);	     
                bgArray = new JSONArray();
                bgArray.put(imgUrl);
                bgEffect.getJSONObject("properties").put("bg", bgArray);
                // The layer goes into the only cell that createStandardPage creates.
                page.getJSONArray("cells").getJSONObject(0).getJSONArray("layers").put(bgEffect);
                
                ExplainArticleJson.writeJsonFile(classicalFilePath, page);
            } catch (Exception e) { 
                e.printStackTrace();
            } 
        }
        return page;
    }
    //跨页面解析article
    public JSONObject explainStandard(String imgUrlLeft, String newImgNameLeft,String imgUrlRight, String newImgNameRight,String folderPathLeft,String folderPathRight)
    {
        // The right image wins when both are given; only that one image is decoded, and the page
        // width is twice its width, treating both halves as the same size.
        String imageUrl = "";
    	if(!imgUrlLeft.contentEquals("")){
    		imageUrl = imgUrlLeft;
    	}
    	if(!imgUrlRight.contentEquals(""))
    	{
    		imageUrl = imgUrlRight;
    	}
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(imageUrl, newOpts);
        pageWidth = newOpts.outWidth*2;
        pageHeight = newOpts.outHeight;
        // Fit to width across the doubled width, so the page fills the screen horizontally.
        calculateScale(pageWidth,pageHeight,true);

        ExplainArticleJson explainLeft = null;
        ExplainArticleJson explainRight = null;
        String likeClassicalFolderPathLeft = "";
        String likeClassicalFolderPathRight = "";
        // Starting from empty objects keeps the dropdown at two entries when a folder is empty or
        // lacks data.js.
        JSONObject cellLeft = new JSONObject();
        JSONObject cellRight = new JSONObject();
        
        JSONObject page = null;
        JSONObject slideEffect = null;
        JSONArray dropdownArray = null;
        JSONArray imgArray = null;
        JSONArray thumbArray = null;
        int thumbImgHeight = 0;
        String thumbLeftImgPath = "";
        String thumbRightImgPath = "";
        String thumbImgPath = "";
        try 
        {
        	
            // createStandardPage reads the scale and offsets set just above, so it must follow
            // calculateScale.
            page = createStandardPage(newImgNameLeft,newImgNameRight);            
            //创建了一个空的page，cells里面放的是各个cell的对象               	
            thumbLeftImgPath = getStandardBanner(imgUrlLeft);
            // Each side's banner comes from an icons folder beside that side's image, or is an
            // empty string.
            thumbRightImgPath = getStandardBanner(imgUrlRight);
 
            if(!folderPathLeft.contentEquals("")){
                String originalFileLeft = folderPathLeft + FS + originalFileName;
                File originalJson = new File(originalFileLeft);
                if(originalJson.exists()){
                    // Each side's folder data is fitted to 85% of this device's height and 75% of
                    // its width, e.g. 1920 and 1080 become 1632 and 810.
                    explainLeft = new ExplainArticleJson(context,(int)(deviceHeight*0.85f),(int) (deviceWidth*0.75f));
                    likeClassicalFolderPathLeft = folderPathLeft;
                    cellLeft = explainLeft.explainEffectJsonFile(likeClassicalFolderPathLeft);//进行文件数据的写入，写入scale 上下左右的offset等
                }
            }
            if(!folderPathRight.contentEquals(""))
            {
                String originalFileRight = folderPathRight + FS + originalFileName;
                File originalJson = new File(originalFileRight);
                if(originalJson.exists())
                {
                    explainRight = new ExplainArticleJson(context,(int)(deviceHeight*0.85f),(int) (deviceWidth*0.75f));
                    likeClassicalFolderPathRight = folderPathRight;
                    cellRight = explainRight.explainEffectJsonFile(likeClassicalFolderPathRight);
                    //cellRight内写入新文件
                }
            }
            // The left banner sets the scroll distance when present, otherwise the right one.
            if(!thumbLeftImgPath.contentEquals(""))
            {
            	thumbImgPath = thumbLeftImgPath;
            }else if(!thumbRightImgPath.contentEquals(""))
            {
            	thumbImgPath = thumbRightImgPath;
            }            
            if(!thumbImgPath.contentEquals(""))
            {
                BitmapFactory.Options newOpts2 = new BitmapFactory.Options();
                newOpts2.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(thumbImgPath, newOpts2);
                // Integer arithmetic runs left to right, so deviceWidth/2 truncates first: with
                // deviceWidth 1080 and a 750x200 banner, 540*200/750 = 144.
                thumbImgHeight = deviceWidth/2*newOpts2.outHeight/newOpts2.outWidth;
            }

            // A zero height turns auto scroll off in createStandardEffect.
            slideEffect = createStandardEffect(thumbImgHeight);
            slideEffect.getJSONObject("properties").put("horizontal", true);

            // The dropdown, bg and banner arrays each hold the left entry at index 0 and the right
            // at index 1.
            dropdownArray = new JSONArray();
            dropdownArray.put(cellLeft);
            dropdownArray.put(cellRight);
            slideEffect.getJSONObject("properties").put("dropdown", dropdownArray);
            
            imgArray = new JSONArray();
            imgArray.put(imgUrlLeft);
            imgArray.put(imgUrlRight);
            slideEffect.getJSONObject("properties").put("bg",imgArray);
            
            thumbArray = new JSONArray();
            thumbArray.put(thumbLeftImgPath);
            thumbArray.put(thumbRightImgPath);
            slideEffect.getJSONObject("properties").put("banner", thumbArray);
 
            // Unlike the single-page variant, this page is returned without being written to a
            // file.
            page.getJSONArray("cells").getJSONObject(0).getJSONArray("layers").put(slideEffect);
        } catch (Exception e) 
        { 
            e.printStackTrace();
        }
        return page;
    }
    /**
     * Reads icons/icons.js beside the image and returns the full path of banner@2x, falling back
     * to banner, or an empty string when neither is found or the file is missing.
     */
    private String getStandardBanner(String imgUrl)
    {
    	String thumbFilePath = "";
    	String folderPath = new File(imgUrl).getParent()+FS+"icons";
    	thumbFilePath = folderPath+ FS +"icons.js";
        File iconsFile = new File(thumbFilePath);
        if(iconsFile.exists())
        {
        	JSONObject returnObject = readJsonFile(thumbFilePath);
        	try {
        	if(returnObject.has("banner@2x"))
        	{
        		return folderPath + FS + returnObject.getString("banner@2x");
            }else if(returnObject.has("banner"))
            {
            	return folderPath + FS + returnObject.getString("banner");
            	
            }       
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return "";       
    }
    /**
     * Builds a portrait page with one cell whose size and offsets come from the current scale
     * fields.
     */
    private JSONObject createStandardPage(String newImgName)
    {
    	JSONObject page = new JSONObject();
    	JSONObject cell = null;
        try 
        {
            page.put("folderPath", "");
            page.put("orientation", "portrait");
            page.put("cells", new JSONArray());

            JSONArray arrayOfCells = page.getJSONArray("cells");
            arrayOfCells.put(new JSONObject());
            
            cell = arrayOfCells.getJSONObject(0);
            cell.put("rowIndex", 0);
            cell.put("scale",this.scale);
            cell.put("rowHeight", formatDouble((double)pageHeight*this.scale));
            cell.put("rowWidth", formatDouble((double)pageWidth*this.scale));
            cell.put("leftOffset", leftOffset);
            cell.put("topOffset", topOffset);

            // The thumb array is built from JSON text, so a name containing a quote or backslash
            // makes the parse fail; the exception is printed and the cell is left without thumb
            // and layers.
            JSONArray thumb = new JSONArray("[\""+ newImgName +"\"]");
            cell.put("thumb", thumb);
            
            cell.put("layers", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return page;
    }
    /**
     * Same as the single-image page but landscape, with both image names in thumb, left first.
     */
    private JSONObject createStandardPage(String newImgNameLeft,String newImgNameRight)
    {
    	JSONObject page = new JSONObject();
    	JSONObject cell = null;
        try 
        {
            page.put("folderPath", "");
            page.put("orientation", "landscape");
            page.put("cells", new JSONArray());

            JSONArray arrayOfCells = page.getJSONArray("cells");
            arrayOfCells.put(new JSONObject());

            cell = arrayOfCells.getJSONObject(0);
            cell.put("rowIndex", 0);
            cell.put("scale",this.scale);
            cell.put("rowHeight", formatDouble((double)pageHeight*this.scale));
            cell.put("rowWidth", formatDouble((double)pageWidth*this.scale));
            cell.put("leftOffset", leftOffset);
            cell.put("topOffset", topOffset);

            JSONArray thumb = new JSONArray("[\""+ newImgNameLeft +"\",\""+newImgNameRight+"\"]");
            cell.put("thumb", thumb);

            cell.put("layers", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * 返回一个标准的Standard 型图片 action
     *具体内部数据属性如下所示：
     *EffectType:Standard
     *Frame:按scale缩放后的页面大小，top与left为0
     *ID：0
     *Properties:自动下拉属性，thumbHeight为0时autoScroll为false，下拉不会执行操作；
     *          banner、bg、dropdown 置为空数组。
     */
    private JSONObject createStandardEffect(int thumbHeight)
    {
    	// Builds a Standard layer whose frame is the scaled page size at the origin; any nonzero
    	// thumbHeight, including a negative one, turns autoScroll on.
    	JSONObject layerObject = new JSONObject();
        try
        {
           layerObject.put("effectType", "Standard");
           // The frame is parsed from JSON text built with unquoted keys, which the org.json
           // parser accepts.
           layerObject.put("frame", new JSONObject(new String("{height:"+ formatDouble((double)pageHeight*this.scale)+",width:"+formatDouble((double)pageWidth*this.scale)+",top:0,left:0}")));
           layerObject.put("id", 0);
           layerObject.put("properties", new JSONObject());
           
            JSONObject objLayerProperties =layerObject.getJSONObject("properties");
            if(thumbHeight == 0)
            {
               objLayerProperties.put("autoScroll", false);
            }
            else 
            {
               objLayerProperties.put("autoScroll", true); 
            }
            objLayerProperties.put("autoScrollY", thumbHeight);
            objLayerProperties.put("autoScrollDelay", 0);
            objLayerProperties.put("banner", new JSONArray());
            objLayerProperties.put("bg", new JSONArray());
            objLayerProperties.put("dropdown", new JSONArray());
        }catch (JSONException e)
        {
           e.printStackTrace();
        }
        return layerObject;
    }

    /**
     * Returns null when data.js is missing, unparsable or has no cells, and also when
     * data_explain.js exists while createCacheFile is nonzero; otherwise returns the scaled object
     * after writing it.
     */
    public JSONObject explainEffectJsonFile(String folderPath)
    {
    	JSONObject dataJSONobject = null;
    	String classicalFilePath = folderPath + FS + explainFileName;
    	explainJsonFile = new File(classicalFilePath);
    	if(!explainJsonFile.exists()||createCacheFile == 0)
    	{
        	String originalFilePath = folderPath + FS + originalFileName;
                try {
                    dataJSONobject = readJsonFile(originalFilePath);//读取出来的json文件
                    if(dataJSONobject == null||!dataJSONobject.has("cells"))//如果不是一些讲解的页面那么返回null
                    {
                            return null;
                    }
                    // Recording the folder lets readers of the output resolve relative paths such
                    // as thumb.
                    dataJSONobject.put("folderPath", folderPath);
                    
                    JSONArray cellsArray = dataJSONobject.getJSONArray("cells");
                    // The page size comes from the first cell's rowHeight and rowWidth when both
                    // exist; otherwise from a background StaticImage frame or from the thumbnail
                    // image.
                    if(!cellsArray.getJSONObject(0).has("rowHeight")||!cellsArray.getJSONObject(0).has("rowWidth"))
                    {//判断是否为空，或者没有rowHeigth的属性 没有的话应为照片
                        JSONArray layersArray = cellsArray.getJSONObject(0).getJSONArray("layers");
                        // This flag only picks where the size is read from; calculateScale below
                        // is always called in its aspect-ratio mode.
                        boolean isScaleToDeviceSpect = false;
                        if(layersArray.length() > 0)
                        {//若规模大于0并且有bg字样(bg应该是背景的意思)那么代表有背景。
                            String effectType = layersArray.getJSONObject(0).getString("effectType");
                            if(effectType.contentEquals("StaticImage"))
                            {
                                JSONObject prop = layersArray.getJSONObject(0).getJSONObject("properties");

                                if(prop.getString("image").contains("bg"))
                                    isScaleToDeviceSpect = true;
                            }
                        }
                        if(isScaleToDeviceSpect)
                        {
                            JSONObject bgFrame = layersArray.getJSONObject(0).getJSONObject("frame");
                            pageHeight = bgFrame.getInt("height");
                            pageWidth = bgFrame.getInt("width");
                        }else
                        {
                            // thumb is read as a single relative path here.
                            String classicPath = cellsArray.getJSONObject(0).getString("thumb");                          
                            String thumbNailPath = folderPath + FS + classicPath;
                            BitmapFactory.Options newOpts = new BitmapFactory.Options();
                            // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
                            newOpts.inJustDecodeBounds = true;//所以初始情况下 decode出来的东西应该是null
                            
                            BitmapFactory.decodeFile(thumbNailPath, newOpts);
                            // A missing rowHeight falls back to the thumbnail's own pixel height.
                            pageHeight = (int)cellsArray.getJSONObject(0).optDouble("rowHeight", newOpts.outHeight);
                            // The width comes from the thumbnail's aspect ratio at rowHeight, or at
                            // the thumbnail's own height when the cell has none. With rowHeight 1024
                            // and a 300x400 thumbnail it is 1024*300/400 = 768. The product is a
                            // double, so truncation happens only at the cast.
                            pageWidth = (int)(cellsArray.getJSONObject(0).optDouble("rowHeight", newOpts.outHeight)*newOpts.outWidth/newOpts.outHeight);   
                        }
                    }
                    else{
                        pageHeight = cellsArray.getJSONObject(0).getInt("rowHeight");
                        pageWidth = cellsArray.getJSONObject(0).getInt("rowWidth");
                    }
                    // With this two-argument form, a page taller in ratio than the screen is
                    // fitted to height and centered horizontally, otherwise fitted to width and
                    // centered vertically.
                    calculateScale(pageWidth,pageHeight);
                    // Every cell gets the size and scale derived from the first cell, so all cells
                    // are assumed to share one page size.
                    for(int i = 0;i<cellsArray.length();i++)//新的cellsArray中的scale全部变为数值scale也就是呼应上面的scaleEffect
                    {
                        cellsArray.getJSONObject(i).put("scale", this.scale);
                        cellsArray.getJSONObject(i).put("rowHeight",formatDouble((double)pageHeight*this.scale));
                        cellsArray.getJSONObject(i).put("rowWidth", formatDouble((double)pageWidth*this.scale));
                        cellsArray.getJSONObject(i).put("leftOffset", leftOffset);
                        cellsArray.getJSONObject(i).put("topOffset", topOffset);
                        JSONArray layersArray = cellsArray.getJSONObject(i).getJSONArray("layers");
                        for(int j=0;j<layersArray.length();j++)//第i个cells的第j个layers的某一个特效
                        {
                        	JSONObject effect = null;
                        	effect = layersArray.getJSONObject(j);//获取第j个layers元素 目标就是带有effectType名字的那一个。然后分特效类型完成矩阵变换
                        	// Layers are scaled in place inside dataJSONobject, so the object
                        	// written below and the one returned carry the scaled values.
                        	this.scaleEffect(effect);
                        }
                    }
                    // The output overwrites any earlier data_explain.js in the same folder.
                    FileOutputStream outputStream = new FileOutputStream(explainJsonFile);
                    outputStream.write(dataJSONobject.toString().getBytes());
                    outputStream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }              
        }
    	return dataJSONobject;
    }
       
    /**
     * Returns null when the file is missing or its content is not a JSON object, since parse
     * errors are caught and leave the result null.
     */
    public static JSONObject readJsonFile(String assetsFileName)//path必须有 否则返回空
    {
        JSONObject dataJSONobject = null;
        File jsonFile = new File(assetsFileName);
        if(!jsonFile.exists()) return null;
        try 
        {
            FileInputStream fin = new FileInputStream(assetsFileName);
            // available() is taken as the whole file length and a single read fills the buffer.
            int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            String res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
            dataJSONobject = new JSONObject(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataJSONobject;
    }
    
    /**
     * Overwrites the file; failures are only printed, so callers cannot tell whether the write
     * succeeded.
     */
    public static void writeJsonFile(String assetsFileName,JSONObject dataJSONobject)
    {
        try 
        {
            FileOutputStream fout = new FileOutputStream(assetsFileName);
            fout.write(dataJSONobject.toString().getBytes());
            fout.close();
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Lets the page's aspect ratio choose between fitting to height or to width.
     */
    public void calculateScale(int newDeviceWidth,int newDeviceHeight){
        calculateScale(newDeviceWidth,newDeviceHeight,false);//这里是false == 自适应屏宽或自适应屏高
    }
    
    /**
     * pageWidth and pageHeight are set to the unscaled inputs, and both offsets are reset so
     * centering from an earlier call does not carry over.
     */
    public void calculateScale(int newDeviceWidth,int newDeviceHeight,boolean isScaleToDeviceSpect){//为true时按屏宽缩放，否则根据宽高比选择自适应屏宽或自适应屏高
        pageWidth = newDeviceWidth;
        pageHeight = newDeviceHeight;
        leftOffset = 0;
        topOffset = 0;
        // Example for a 1080x1920 device: a 600x1200 page has ratio 2.0, not below 1.778, so it is
        // fitted to height, scaled width 600*1920/1200 = 960, leftOffset (1080-960)/2 = 60, scale
        // 1920/1200 = 1.6.
        if(!isScaleToDeviceSpect && (((float)newDeviceHeight/newDeviceWidth) >= ((float)deviceHeight/deviceWidth)))//后面的括号内就是手机的ratio
        {
            //自适应屏高
            float tempWidth = newDeviceWidth * (float)deviceHeight / newDeviceHeight;
            if(deviceWidth > tempWidth) //如果手机比缩放后的页面更宽，则引入偏移
            	leftOffset = formatDouble((deviceWidth - tempWidth)/2);//居中显示
            scale = deviceHeight / (float)newDeviceHeight;
        }else{
            //自适应屏宽
            float tempHeight = newDeviceHeight * (float)deviceWidth / newDeviceWidth;
            // Example: a 768x1024 page on a 1080x1920 device gives scaled height 1024*1080/768 =
            // 1440, topOffset 240, scale 1.40625.
            if(deviceHeight > tempHeight) topOffset = formatDouble((deviceHeight - tempHeight)/2);//居中显示
            if(topOffset < 0) topOffset = 0;
            scale = deviceWidth / (float)newDeviceWidth;
        }
    }
    
    //对于 对应的effect 进行差异化的矩阵变换处理 此处的Effect 应当有一个effect的type。jsonObject实际上是layer
    private void scaleEffect(JSONObject effectObject){
        // Types not listed here, such as StaticImage itself, only have their frame scaled; a layer
        // without effectType is left untouched, and this applies to nested layers too.
        try{
	        if(!effectObject.has("effectType")){//用于跳过没有effectType的数据
	        	return;
	        }
	        String effectType = effectObject.getString("effectType");
	        if(effectType.contentEquals("SlideShow"))//若内部是slideshow
	        {
	            SlideShow(effectObject);
	        }else if(effectType.contentEquals("Button")){  //button的特效
	            Button(effectObject);
	        }else if(effectType.contentEquals("Scroller")){  //scroller的特效
	            Scroller(effectObject);
	        }else if(effectType.contentEquals("Group") || effectType.contentEquals("DragDrop") || effectType.contentEquals("Parallax")){  //这些属性使用相同的方式求取
	            Group(effectObject);
	        }else if(effectType.contentEquals("PDF")) //PDF
	        {
	            PDF(effectObject);
	        }else  //大多数属性使用staticImage的效果
	        {
	            StaticImage(effectObject);
	        }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    //对于 标准动作的矩阵特效变换
    private void StaticImage(JSONObject effectObject)
    {
        // Frames are scaled relative to the cell, so leftOffset and topOffset are not added; with
        // scale 1.40625 a top of 100 becomes 140.625, rounded to 141.
        try
        {                                               //矩阵变换针对的是frame框
	        // All four keys are required; if one is missing the exception stops the method, and
	        // keys already handled stay scaled.
	        JSONObject frame = effectObject.getJSONObject("frame");		        
	        //frame 的每一个属性都应当做矩阵变换
        	frame.put("top", formatDouble(frame.getDouble("top")*scale));
        	frame.put("left", formatDouble(frame.getDouble("left")*scale));
        	
		    frame.put("height", formatDouble(frame.getDouble("height")*scale));
		    frame.put("width", formatDouble(frame.getDouble("width")*scale));		    
		}catch(JSONException e)
        {
			e.printStackTrace();
		}
    }
    //slide特效：先变换frame，再递归处理各个state
    private void SlideShow(JSONObject effectObject){
        // Each state is scaled as a full layer, so states of any effect type get their own frames
        // and nested layers handled.
        try{
            StaticImage(effectObject);//对frame做变换            
            JSONObject properties = effectObject.getJSONObject("properties");//获取特效信息，尤其是单独特效的阵列信息。
            if(properties.has("states")){
                JSONArray states = properties.getJSONArray("states");  			
                for(int k=0;k<states.length();k++)
                {
                	scaleEffect(states.getJSONObject(k));//进行二级循环与递归处理。
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }      
    }
    
    /**
     * The highlight and normal layer frames get only their size scaled; their top and left are
     * kept as they are.
     */
    private void Button(JSONObject effectObject){
        try{
            StaticImage(effectObject);//直接调用StaticImage方法 对于frame属性进行置换。
            JSONObject properties = effectObject.getJSONObject("properties");

            if(properties.has("highlightLayer")) 
            {
                JSONObject frame2 = properties.getJSONObject("highlightLayer").getJSONObject("frame");
                frame2.put("height", formatDouble(frame2.getDouble("height")*scale));
                frame2.put("width", formatDouble(frame2.getDouble("width")*scale));
            }
            if(properties.has("normalLayer"))     
            {	            	
            	JSONObject frame2 = properties.getJSONObject("normalLayer").getJSONObject("frame");
            	frame2.put("height", formatDouble(frame2.getDouble("height")*scale));
                frame2.put("width", formatDouble(frame2.getDouble("width")*scale));
            }//多个地方的frame都需要处理
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    
    /**
     * When content is present, contentSize, offsetX and offsetY must also exist; a missing one
     * stops the method after content has already been scaled.
     */
    private void Scroller(JSONObject effectObject){
        try{
            StaticImage(effectObject);//本质上是静态图片的变换。
            JSONObject properties = effectObject.getJSONObject("properties"); 
            if(properties.has("content"))//若含有内容
            {
                JSONObject content = properties.getJSONObject("content");//取得content
                scaleEffect(content);//进行内部递归的处理
                
                JSONObject contentSize = properties.getJSONObject("contentSize");
                contentSize.put("height", formatDouble(contentSize.getDouble("height")*scale));
                contentSize.put("width", formatDouble(contentSize.getDouble("width")*scale));                
                
                properties.put("offsetX", formatDouble(properties.getDouble("offsetX")*scale));//调整偏移结果。
                properties.put("offsetY", formatDouble(properties.getDouble("offsetY")*scale));
            }     
            if(properties.has("contentSize"))
            {
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Shared by Group, DragDrop and Parallax, whose children sit in subLayers and are each scaled
     * as full layers.
     */
    private void Group(JSONObject effectObject){
        try{
            StaticImage(effectObject);//本质上是静态图片的变换。
            JSONObject properties = effectObject.getJSONObject("properties"); 
            if(properties.has("subLayers"))
            {
                JSONArray _subLayer = properties.getJSONArray("subLayers");  		       				
                for(int k=0;k<_subLayer.length();k++)
                {
                	scaleEffect(_subLayer.getJSONObject(k));
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    
    /**
     * PDF children sit in overlayers rather than subLayers, but are scaled the same way.
     */
    private void PDF(JSONObject effectObject){  
        try{
            StaticImage(effectObject);//本质上是静态图片的变换。
            JSONObject properties = effectObject.getJSONObject("properties");       		
            if(properties.has("overlayers"))
            {
                JSONArray _subLayer = properties.getJSONArray("overlayers");	
                for(int k=0;k<_subLayer.length();k++)
                {
                	scaleEffect(_subLayer.getJSONObject(k));
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the display's pixel size in its current orientation.
     */
    private void setScreenResolution(){
        DisplayMetrics dm =  new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        deviceWidth = dm.widthPixels;
        deviceHeight = dm.heightPixels;
    }
    /**
     * Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2.
     */
    private int formatDouble(double pages)
    {
       return (int)Math.round(pages);
    }
}
