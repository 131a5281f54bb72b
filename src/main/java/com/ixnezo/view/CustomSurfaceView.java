/*
 * Shows pictures fetched from native code on a SurfaceView. When the surface is created, a worker
 * thread loops: it locks the canvas, clears it to black, and gets encoded bytes for the current
 * slave handle from CLib. It decodes them and draws the bitmap centred in the size given to
 * setDisplayMetrics, then sleeps 200 ms and posts the canvas. The loop ends when surfaceDestroyed
 * clears isRun, when the handle is not positive, or when no picture comes back.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixnezo.clib.CLib;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    
    private SurfaceHolder holder = null;
    private MyThread myThread = null;
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int slave_handle = 0;

    public CustomSurfaceView(Context context) {
        super(context);
        holder = this.getHolder();
        // 添加状态更改监听器
        holder.addCallback(this);
        // A thread object exists from construction, so surfaceDestroyed always has one to stop;
        // surfaceCreated replaces it with the one that runs.
        myThread = new MyThread(holder);
    }

    public void setDisplayMetrics(int displayWidth, int displayHeight) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    public void setSlaveHandle(int slave_handle) {
        this.slave_handle = slave_handle;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
            int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can only be started once, so each surfaceCreated starts a fresh one.
        myThread = new MyThread(holder);
        myThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This only sets a flag; the loop sees it at its next check, after any frame and 200 ms
        // sleep already under way.
        myThread.isRun = false;
    }

    // 定义“主动方”线程。
    class MyThread extends Thread {
        private SurfaceHolder holder;
        public boolean isRun;

        public MyThread(SurfaceHolder holder) {
            this.holder = holder;
            isRun = true;
        }

        @Override
        public void run() {
            while (isRun) {
                Canvas c = null;
                try {
                    synchronized (holder) {
                        // 锁定画布
                        c = holder.lockCanvas();
                        // The handle is read on each frame, and zero or less ends the thread, so a
                        // handle set after the surface exists is used only from the next
                        // surfaceCreated.
                        if (slave_handle > 0) {
                            // 创建一个新的画笔。
                            Paint p = new Paint();
                            // 抗锯齿
                            p.setAntiAlias(true);
                            // 画布背景色黑
                            c.drawColor(Color.BLACK);
                            // 线程循环不断“画”
                            byte[] bitStr = CLib.ClVideoGetPicture(slave_handle);
                            if (bitStr == null) {
                                // Returning inside try still runs finally, which posts the canvas
                                // already cleared to black.
                                return;
                            }
                            Bitmap bm = BitmapFactory.decodeByteArray(bitStr, 0,
                                    bitStr.length);
                            if (bm != null) {
                                // For example, a 640×480 bitmap on a 1280×720 display lands at
                                // (320, 120); a larger bitmap gets negative offsets and is
                                // cropped.
                                c.drawBitmap(bm, (displayWidth - bm.getWidth()) / 2,
                                        (displayHeight - bm.getHeight()) / 2, p);
                            }
                            
                            // The sleep comes before finally posts the canvas, so each frame shows
                            // after the pause, at about five frames per second.
                            Thread.sleep(200);
                        } else {
                            // 没有设备句柄时结束线程
                            return;
                        }
                    }
                } catch (Exception e) {
                    // A failure such as a null canvas from lockCanvas is printed and the loop goes
                    // on while isRun holds; finally skips unlocking when c is null.
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        // 不管是否有异常，将画布内容提交显示。
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }
}
