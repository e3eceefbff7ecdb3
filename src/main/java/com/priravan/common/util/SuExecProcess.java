/*
 * Runs a subclass-supplied command in a su shell. exec writes onCommand's text and an exit line to
 * the shell's stdin, waits, hands the output to onResult and finally destroys the process. Each
 * call overwrites the shared process and stream fields.
 */
package com.priravan.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 *<br/>描述:系统命令执行工具类
 */
public abstract class SuExecProcess {

 	private Process mProc;
	private DataOutputStream mDos;
	private DataInputStream mDis;

	/**
	 * 调用程序
	 * @param timeout 指定执行超时的时间，如果为负值则表示无限等待
	 */
	public void exec(long timeout) {
		try {
			mProc = Runtime.getRuntime().exec("su");
			OutputStream os = mProc.getOutputStream();
			// The exit line after the command makes the shell end when the command finishes, which
			// the waits below depend on.
			String cm = onCommand() + "\n";

			os.write(cm.getBytes());
			os.write("exit\n".getBytes());
			os.flush();
			
			boolean isTimeout = false;
			// Polls every 10 ms, so timeout 25 allows three sleeps before a last check; onResult
			// runs only if the shell has exited by then. A timeout of 0 never waits and skips
			// onResult.
			if (timeout >= 0) {
				isTimeout = true;
				while (timeout > 0) {
					if (isAlive(mProc)) {
						timeout -= 10;
						Thread.sleep(10);
						if (timeout <= 0 && !isAlive(mProc)) {
							isTimeout = false;
						}
					} else {
						isTimeout = false;
						break;
					}
				}
			} else {
				// The output is read while waiting, so the command never blocks on a full pipe;
				// onResult still runs after the exit.
				InputStream in = mProc.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				mProc.waitFor();
				mDis = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
				onResult(mDis);
				return;
			}
			
			if (!isTimeout) {
				mDis = new DataInputStream(mProc.getInputStream());
				onResult(mDis);
			}
		} catch (IOException e) {
			LogUtils.e(e);
		} catch (InterruptedException e) {
			LogUtils.e(e);
		} finally {
			try {
				if (mDis != null) {
					mDis.close();
				}
				if (mDos != null) {
					mDos.close();
				}
			} catch (IOException e) {
			}
			if (mProc != null) {
				mProc.destroy();
			}
		}
	}
	
	/**
	 * A process counts as running while exitValue throws because it has not terminated.
	 */
	public static boolean isAlive(Process process) {
		try {
			process.exitValue();
			return false;
		} catch (IllegalThreadStateException e) {
			return true;
		}
	}

	/**
	 * 执行过程中在此方法中返回要执行的命令
	 * @return
	 */
	public abstract String onCommand();

	/**
	 * 执行完毕后在此方法中处理执行结果
	 * @param dis
	 */
	public abstract void onResult(DataInputStream dis);
}
