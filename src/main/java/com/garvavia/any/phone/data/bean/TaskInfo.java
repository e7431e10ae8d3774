/*
 * A mutable, serializable record for one upload task. It holds the task's name, draft XML path and
 * zip path, its byte length and uploaded size kept as decimal strings, and integer flags.
 * MainService reads and writes these flags while it streams the task's file, so the same instance
 * carries pause requests in and progress out.
 */
package com.garvavia.any.phone.data.bean;

import android.widget.ProgressBar;

import java.io.Serializable;

public class TaskInfo implements Serializable{
      private String task_name;
      private String task_path;
      /**
       * Decimal byte length of the zip, set by MainService from the file. It is later parsed with
       * Integer.parseInt to tell a full upload from a partial one.
       */
      private String task_length;
      /**
       * Decimal count of bytes sent, starting at the server's breakpoint, rewritten after every
       * buffer written.
       */
      private String task_upsize;
      private int task_statu;
      private boolean task_isok;    //传送的文件是否完整
	private ProgressBar progressBar;
	private String dataNum;
	/**
	 * Path of the draft XML file. MainService builds or looks for the zip in this file's
	 * directory.
	 */
	private String dataXmlPath;
	private String task_title;
	private int startClick=0;
    /**
     * MainService checks this after each read and leaves the upload loop once it is 1.
     */
    private int taskStatus=0;		//0：继续下载     1，停止下载
      
      /**
       * Set to 1 when the loop exits because taskStatus was 1. It returns to 0 once the server's
       * reply confirms the data, or when the whole file went out while taskStatus was not 0.
       */
      private int taskstop=0;		//0:正常上传中     1：刚执行完停止
      
     
       public int getTaskstop() {
		return taskstop;
	}

	public void setTaskstop(int taskstop) {
		this.taskstop = taskstop;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public int getStartClick() {
		return startClick;
	}

	public void setStartClick(int startClick) {
		this.startClick = startClick;
	}

	public String getTask_title() {
		return task_title;
	}

	public void setTask_title(String task_title) {
		this.task_title = task_title;
	}

	public TaskInfo() {
	}

	public String getDataXmlPath() {
		return dataXmlPath;
	}

	public void setDataXmlPath(String dataXmlPath) {
		this.dataXmlPath = dataXmlPath;
	}

	public String getDataNum() {
		return dataNum;
	}

	public void setDataNum(String dataNum) {
		this.dataNum = dataNum;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public String getTask_name() {
		return task_name;
	}
	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}
	public String getTask_path() {
		return task_path;
	}
	public void setTask_path(String task_path) {
		this.task_path = task_path;
	}
	public String getTask_length() {
		return task_length;
	}
	public void setTask_length(String task_length) {
		this.task_length = task_length;
	}
	public String getTask_upsize() {
		return task_upsize;
	}
	public void setTask_upsize(String task_upsize) {
		this.task_upsize = task_upsize;
	}
	public boolean isTask_isok() {
		return task_isok;
	}
	public void setTask_isok(boolean task_isok) {
		this.task_isok = task_isok;
	}
	public int getTask_statu() {
		return task_statu;
	}
	public void setTask_statu(int task_statu) {
		this.task_statu = task_statu;
	}
}
