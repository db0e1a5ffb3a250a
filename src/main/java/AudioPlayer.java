/** Skeleton: to be written (issue 7). */
public final class AudioPlayer {
	public boolean playing;
	public final void play(String path, int loops) {}
	public final void stop() {}
	public final void stopAll() {}
	public final void pause() {}
	public final void resume() {}
}
