/*
 * Steps an actor through a table of animation states, one frame per update while the game status
 * is 7. Each row of frames holds a state, the state that follows when its frames run out, and then
 * frame numbers. setState only queues a state, and advance applies it on its next call, rebuilds
 * the position from vx, vy and gravity, then picks currentFrame.
 */
import app.audio.Actor;

public class AnimSprite extends Actor {
    
    Game screen;
    public static final byte INITIAL_STATE = 0;
    byte[][] frames = { // state, next state, frames, ...
        { 9, 9, 0, 1, }, // from, to, frames, ...
    };
    int currentFrame;
    final byte speed = 4;

    public AnimSprite(Game screen, short[] arg) {
        this.screen = screen;
        setState((byte) 9);
        kind = arg[0];
        this.x = this.vx = arg[1];
        this.y = this.vy = arg[2];
        movingLeft = arg[3] == 0;
    }
    
    /**
     * Returns the index of the first row whose first byte equals anim, or -1 when no row does.
     */
    public int findFrame(int anim, byte[][] anims) {
        for (int i = 0; i < anims.length; i++) {
            if (anims[i][0] == anim)
                return i;
        }
        return -1;
    }
    
    public void update() {
        if (GameCanvas.gameStatus != 7) {
            return;
        }
        switch (kind)  {
        case 0:
            advance(frames);
            break;
            
        default:
        }
    }
    
    public void advance(byte[][] frames) {
        x = 0;
        y = 0;
        
        if (pendingState != state) {
            frameStep = 0;
            state = pendingState;
        }
        switch (state) {
            case 21:
                // The direction flips only on the first step after entering state 21, while vx
                // then gains 5 or loses 5 on every step.
                if (frameStep == 0) {
                    movingLeft = !movingLeft;
                }
                vx += movingLeft ? -5 : 5;
                break;
                
            default:
        }
        x += vx;
        y += vy + gravity;

        int index = findFrame(state, frames);
        // A state without a row ends the step here, after the position is rebuilt.
        if (index == -1) {
            return;
        }
        currentFrame = frames[index][2 + frameStep];
        // With row {9, 9, 0, 1}, frameStep 0 gives frame 0 and then frame 1; frameStep reaches 2,
        // the row length less 2, and because from equals to it wraps to 0, so frames go 0, 1, 0,
        // 1.
        if (++frameStep == frames[index].length - 2) {
            if (frames[index][0] == frames[index][1]) {
                frameStep = 0;
            }
            else {
                setState(frames[index][1]);
            }
        }
    }        
    
    public void setState(byte state) {
        frameStep = 0;
        pendingState  = state;
    }

    public void draw() {
        screen.drawShadow(x + width / 2, y - 1, width, 5);
    }

}
