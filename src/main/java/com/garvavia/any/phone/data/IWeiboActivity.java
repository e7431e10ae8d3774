/*
 * Lets a screen be initialised from a TaskInfo and later refreshed with any number of arguments.
 */
package com.garvavia.any.phone.data;

import com.garvavia.any.phone.data.bean.TaskInfo;

public interface IWeiboActivity {
	public void init(TaskInfo taskInfo);

	/**
	 * 想界面发送刷新事件
	 */
	public void refresh(Object... param);
}
