/*
 * Shows upload tasks as rows with a title, a progress bar and a status text, reusing rows through
 * a ViewHolder in the view tag. Progress comes from the task's total length and uploaded size,
 * which are stored as strings and parsed here on every draw.
 */
package com.garvavia.any.phone.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.TaskInfo;

import java.util.List;

public class FileUpAdapter extends BaseAdapter{
	
	private List<TaskInfo> list=null;
	private LayoutInflater inflater=null;
	
	public FileUpAdapter(Context context,List<TaskInfo> list){
		
		this.list=list;
		this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.fileup_item, null);
			holder=new ViewHolder();
			holder.title=(TextView)convertView.findViewById(R.id.titleTv);
			holder.progressBar=(ProgressBar)convertView.findViewById(R.id.progressbar);
			holder.state=(TextView)convertView.findViewById(R.id.stateTv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		TaskInfo taskInfo=list.get(position);
		holder.title.setText(taskInfo.getTask_title());

		//获取文件大小
		if(!"".equals(taskInfo.getTask_length())){
			// With a length of 2048 and an uploaded size of 512, the bar is a quarter full. An
			// empty length leaves the maximum from the recycled row, or the bar's default.
			holder.progressBar.setMax(Integer.parseInt(taskInfo.getTask_length()));
		}
		//设置进度
		holder.progressBar.setProgress(Integer.parseInt(taskInfo.getTask_upsize()));

		//-1 正在创建，1 正在上传，2 暂停，3 上传完成，4 上传失败
		if(taskInfo.getTask_statu()==-1){
			holder.state.setText("正在创建...");
		}
		if(taskInfo.getTask_statu()==1){
			holder.state.setText("正在上传...");
		}
		if(taskInfo.getTask_statu()==2){
			holder.state.setText("暂停");
		}
		if(taskInfo.getTask_statu()==3){
			holder.state.setText("上传完成");
		}
		if(taskInfo.getTask_statu()==4){
			holder.state.setText("上传失败，请重新上传");
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		
		private TextView title;
		private ProgressBar progressBar;
		private TextView state;
	}

	public List<TaskInfo> getList() {
		return list;
	}

	public void setList(List<TaskInfo> list) {
		// A replaced list is shown only after the caller calls notifyDataSetChanged.
		this.list = list;
	}

}
