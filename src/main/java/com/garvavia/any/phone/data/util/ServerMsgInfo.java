/*
 * Holds one server reply to an upload check (success flag, file ID, bytes received and a message),
 * all kept as strings with plain getters and setters.
 */
package com.garvavia.any.phone.data.util;

public class ServerMsgInfo {
	// 后台上传文件校验结果 当Success为YES:表示校验文件上传成功，进入文件组装阶段，客户端可以断开连接进行其他操作。当
		// Success为NO:检测上传文件过程是否正确，并重新上传文件
		private String Success;
		// 服务器端返回的ID(可能是临时ID,当文件组装成功会有另一个正式ID)
		private String FileID;
		// 已接收（上传）的数据长度
		private String Breakpoints;
		private String message;

		public String getSuccess() {
			return Success;
		}

		public void setSuccess(String success) {
			Success = success;
		}

		public String getFileID() {
			return FileID;
		}

		public void setFileID(String fileID) {
			FileID = fileID;
		}

		public String getBreakpoints() {
			// Returned as text, so a caller resuming an upload must parse it into a number itself.
			return Breakpoints;
		}

		public void setBreakpoints(String breakpoints) {
			Breakpoints = breakpoints;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * The output is labelled DownloadInfo, so log searches for this reply should use that
		 * label.
		 */
		@Override
		public String toString() {
			return "DownloadInfo [Success=" + Success + ", FileID=" + FileID
					+ ", Breakpoints=" + Breakpoints + ", message=" + message
					+ "]";
		}

}
