/*
 * Grid adapter over ScanImage items that draws each cell's thumbnail, video flag and check mark.
 * The item list is static, so every instance shares it, and each new adapter empties it.
 * ScanActivity fills it from its loader tasks through addFiles. Selected positions are kept as
 * decimal strings in picNumber, and addNumber, delNumber and clear each refresh the grid.
 */
package com.renberio.mjxh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class ScanAdapter extends BaseAdapter
{
	public static ArrayList<ScanImage>   picList       = new ArrayList<ScanImage>();
	/**
	 * Positions are stored as strings, e.g. position 3 as "3", so remove in delNumber removes by
	 * value, not by index.
	 */
	private List<String>  picNumber = new ArrayList<String>();
	private LayoutInflater inflater;
	
	public ScanAdapter(Context mContext) 
	{
		inflater = LayoutInflater.from(mContext);
		picList.clear();
		picNumber.clear();
	}
	
	public void addFiles(ScanImage loadImage)
	{
		picList.add(loadImage);	
	}

	public int getCount() 
	{
		return picList == null ? 0 : picList.size();
	}

	public ScanImage getItem(int position) 
	{
		return picList.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	public void addNumber(String position) 
	{
		picNumber.add(position);
		notifyDataSetChanged();
	}

	public void delNumber(String position) 
	{
		picNumber.remove(position);
		notifyDataSetChanged();
	}
	
	public void clear() 
	{
		picNumber.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Remaining items shift down after a removal, so stored positions no longer match their items;
	 * clearing picNumber keeps wrong cells from showing as checked.
	 */
	public void deleteFiles(List<ScanImage> loadimg)
	{
		for (ScanImage img : loadimg) 
		{
			if (picList.contains(img)) 
			{
				picList.remove(img);
			}
		}
		picNumber.clear();
		notifyDataSetChanged();
	}

	public static class ScanHolder 
	{
		public ImageView thumbnail;
		public ImageView selecticon;
		public ImageView videoFlag;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" }) 
	public View getView(int position, View convertView, ViewGroup parent)
    { 
		ScanHolder holder;
		if (convertView == null) 
		{
			holder = new ScanHolder();
			convertView = inflater.inflate(R.layout.imagelayout, null);
			holder.thumbnail  = (ImageView) convertView.findViewById(R.id.snapshot_image);
			holder. selecticon = (ImageView) convertView.findViewById(R.id.check_image);
			holder.videoFlag  = (ImageView) convertView.findViewById(R.id.flag_image);
			convertView.setTag(holder);
		} 
		else 
		{
			// On a recycled cell the holder comes from the tag; both icons are reset below,
			// because the recycled view still shows the previous item's state.
			holder = (ScanHolder) convertView.getTag();
		}
		ScanImage imageBean = getItem(position);
		// The photo path, which for a video is its matching .jpg, is wrapped as a file scheme URI
		// for ImageLoader.
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(imageBean.getPhotoPath());
		ScanActivity.imageLoader.displayImage(imageUrl, holder.thumbnail);

		if(imageBean.getVideoPath()!=null)
		{
			holder.videoFlag.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			holder.videoFlag.setVisibility(ImageView.GONE);
		}

		if (picNumber.contains("" + position))
		{
			holder.selecticon.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			holder.selecticon.setVisibility(ImageView.INVISIBLE);
		}
		
		return convertView;
	}
}
