/*
 * Shows a full-size overlay holding a sized panel with an arrow and a list of links read from JSON
 * rows, and removes itself from its parent when a tap reaches the outer layout. The calls must
 * come in order: construct, then init to inflate the layout and find the list, then processData to
 * attach the rows; calling processData before init fails because listView is still null.
 * PageAdapter and ViewHodle read the same row list, and tapping a row opens its url and sends an
 * analytics event.
 */
package eps.action.tablibrary.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.R;
import com.activity.ReaderMessage;

import effect.EffectManager;

import imagemanager.ImageManager;

import java.util.ArrayList;

import modle.GaTrackerReader;

import org.json.JSONObject;

import util.ToolUtil;

public class WeblinkView extends LinearLayout
{

	private ToolUtil tool;
	private RelativeLayout rlyt_home;
	private ListView listView;
	/**
	 * Stored by reference in processData and read by the adapter, the holders and the item click
	 * listener.
	 */
	private ArrayList<JSONObject> array;
	private PageAdapter adapter;
	private boolean isHScreen;

	public WeblinkView(Context context,String type,boolean isHScreen)
	{
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tool=ToolUtil.getInstance();
		this.isHScreen=isHScreen;
		this.type=type;
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}


	public void init()
	{

		// Clearing first lets init run again without stacking a second copy of the layout.
		removeAllViews();
		rlyt_home=(RelativeLayout) inflate(getContext(), R.layout.layout_weblink, null);
		addView(rlyt_home, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		int tmpWidth;
		int tmpHeight;
		int pageWidth=tool.getPageWidth();
		int pageHeight=tool.getPageHeight();
		RelativeLayout rlyt_content=(RelativeLayout) findViewById(R.id.layout_weblink_rlyn_content);
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) rlyt_content.getLayoutParams();
		// Sizes are integer fractions of the page, multiplied before dividing: a landscape page of
		// 1400 by 1000 gives a 1000 by 750 panel, and a portrait page of 800 by 1200 gives 600 by
		// 800.
		if(isHScreen)
		{
			tmpWidth=pageWidth*5/7;
			tmpHeight=pageHeight*3/4;
		}else
		{
			tmpWidth=pageWidth*3/4;
			tmpHeight=pageHeight*2/3;
		}
		if (layoutParams == null)
		{
			layoutParams = new RelativeLayout.LayoutParams(tmpWidth, tmpHeight);
		} else
		{
			layoutParams.width = tmpWidth;
			layoutParams.height = tmpHeight;
		}
		rlyt_content.setLayoutParams(layoutParams);

		// type must not be null; any value other than exactly "left" hides the left arrow and
		// keeps the right one.
		if(type.contentEquals("left"))
		{
			findViewById(R.id.layout_weblink_img_arrow_right).setVisibility(View.GONE);
		}else
		{
			findViewById(R.id.layout_weblink_img_arrow_left).setVisibility(View.GONE);
		}
		
		listView=(ListView) findViewById(R.id.layout_weblink_lv_content);
		listView.setFooterDividersEnabled(true);
		listView.setOnItemClickListener(itemClickListener);
	}

	

	public void processData(ArrayList<JSONObject> array)
	{
		this.array=array;
		// A new adapter is created on each call, so passing a new list redraws all rows.
		adapter=new PageAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * 关闭链接列表
	 */
	public void finish()
	{
		ViewParent parent=this.getParent();
		if(parent!=null)
		{
			((ViewGroup)parent).removeView(this);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		private String linkID;
		private String url;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try {
				
				// A missing "linkID" or "url" key throws here and jumps to the catch block, where
				// unVisibleUrl still holds the url of an earlier tap, or is empty if there was
				// none.
				linkID = array.get(position).getString("linkID");
			
				url=array.get(position).getString("url");
				// Set before navigating, so that if GotoUrl or the analytics call throws, the
				// message shows this row's url.
				unVisibleUrl = url;
				EffectManager.GotoUrl(getContext(),
						"_self", url); 

				GaTrackerReader.sendEvent("Links", "Link Tapped/"+GaTrackerReader.Orientation, 
						GaTrackerReader.BookLabel1+GaTrackerReader.ArticleID+"/"+GaTrackerReader.PageNo
						+"/"+linkID+"/"+url);
			} catch (Exception e) {
				e.printStackTrace();
				ReaderMessage.show(getContext(), "无效地址" + ":" + unVisibleUrl);
			}
		}
	};
	private String unVisibleUrl = "";
	private String type;

	public class PageAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// array is assigned before the adapter is created, so it is set here unless
			// processData received null.
			return array.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position rather than the JSON row; callers needing the row read array
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			if(convertView==null)
			{
				convertView = View.inflate(getContext(), R.layout.listitem_weblink, null);
			}
			ViewHodle.build(getContext(), convertView, array, pos);
			return convertView;
		}
	}

	public static class ViewHodle
	{
		private ArrayList<JSONObject> array;

		private ImageView img_icon;
		private TextView tv_name;
		private TextView tv_url;

		public ViewHodle()
		{
		}

		/**
		 * The holder is cached in the row's tag by binding, so a recycled row skips the view
		 * lookups. array is reassigned on every call because a reused holder may date from an
		 * earlier list. The steps then run in a fixed order: the two empty hooks, then the texts,
		 * then the icon.
		 */
		public static ViewHodle build(Context context, View convertView, ArrayList<JSONObject> array, int pos)
		{
			ViewHodle viewHodle;
			if (convertView.getTag() == null)
			{
				viewHodle = new ViewHodle();
				viewHodle.binding(convertView);
			} else
			{
				viewHodle = (ViewHodle) convertView.getTag();
			}
			viewHodle.array = array;
			viewHodle.initProperty(pos);
			viewHodle.handleSelectFunction(context, pos);
			viewHodle.assign(context, pos);
			viewHodle.download(context, pos);
			return viewHodle;
		}

		public void initProperty(int pos)
		{

		}

		public void binding(View ctx)
		{
			img_icon = (ImageView) ctx.findViewById(R.id.listitem_weblink_img_icon);
			tv_name = (TextView) ctx.findViewById(R.id.listitem_weblink_tv_title);
			tv_url = (TextView) ctx.findViewById(R.id.listitem_weblink_tv_kicker);
			ctx.setTag(this);
		}

		public void handleSelectFunction(Context context, int pos)
		{

		}

		public void assign(Context context, int pos)
		{
			try
			{
				// Both keys are read before any text is set, so if either is missing neither label
				// changes and a recycled row keeps its old texts.
				String name = array.get(pos).getString("name");
				String url = array.get(pos).getString("url");
				
				tv_name.setText(name);
				tv_url.setText(url);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void download(Context context, int pos)
		{
			try
			{
				String iconPath = array.get(pos).getString("iconpath");
				// The icon's layout size is passed as the target size for the loaded image.
				ViewGroup.LayoutParams params=img_icon.getLayoutParams();
				ImageManager.from(context).displayImage(img_icon, iconPath,params.width,params.height);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

}
