/*
 * Shows one image centred on a black screen and offers a handshake with a timer thread:
 * scheduleDelay starts a timer that, when the delay ends, sets delayElapsed and then blocks its
 * thread until proceed releases it.
 */
package torneza;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DelayedScene implements engine.Scene {
    private engine.GameView canvas;

    public final void show() {}

    public Image image;

    /*
     * Рисует кадр. Выводим картинку посередине экрана
     */
     public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.drawImage(image, canvas.getWidth()>>1, canvas.getHeight()>>1, Graphics.VCENTER | Graphics.HCENTER);
    }
 
    /**
     * volatile so the timer thread and the caller of proceed see each other's writes while
     * spinning.
     */
    private volatile boolean delayElapsed;

    private volatile boolean proceedFlag;


    public final void update() {}

    /**
     * Запускает таймер задержки
     */
    public final void scheduleDelay(int delay) {
        delayElapsed = false;
        proceedFlag = false;
        (new Timer()).schedule(new TimerTask(){
                public final void run() {
                    delayElapsed = true;
                    while(!proceedFlag)
                        Thread.yield();
                }
            }, delay);
    }


    public DelayedScene(engine.GameView canvasA) {
        canvas = canvasA;
    }

    public final void dispose() {
    }

    /*
     * Ждёт окончания задержки и отпускает таймер
     */
    public final void proceed() {
        // Spins until the timer fires; if scheduleDelay was never called, this never returns.
        while(!delayElapsed)
            Thread.yield();
        proceedFlag = true;
    }
}
