/*
 * Records the screen to a video file by launching ffmpeg through the Windows shell with the
 * screen-capture-recorder DirectShow device. It stops recording by force-killing ffmpeg.exe
 * processes. start first deletes any existing output file and uses a fixed default path when none
 * is given. Because the command is wrapped in "start /min", cmd returns as soon as ffmpeg opens in
 * a minimized window, so waitFor does not block for the recording. Both methods reuse the static
 * cmd and proc fields and set proc to null after each run.
 */
package cn.belnotra.automation.ui.util;

import java.io.File;
import java.io.IOException;

@Deprecated
public class ScreenCaptureVideo {

    private static String cmd = null;

    private static Process proc = null;

    public static void start(String path) throws InterruptedException {
        if (path == null || path.isEmpty()) {
            File file = new File("D:\\output.flv");
            if (file.exists()) {
                boolean d = file.delete();
                if (d) {
                    System.out.println("删除成功！");
                } else {
                    System.out.println("删除失败！");
                }
            }
            cmd = "cmd /c start /min ffmpeg -f dshow -i video=\"screen-capture-recorder\" "+ "D:\\output.flv" +" ";
        } else {
            File file = new File(path);
            if (file.exists()) {
                boolean d = file.delete();
                if (d) {
                    System.out.println("删除成功！");
                } else {
                    System.out.println("删除失败！");
                }
            }
            // The path is quoted so that one with spaces stays one argument.
            cmd = "cmd /c start /min ffmpeg -f dshow -i video=\"screen-capture-recorder\" \""+ path +"\" ";
        }
        try {
            proc = Runtime.getRuntime().exec(cmd);
            System.out.println("===ScreenCapturereCorderToVideo:start===");
            proc.waitFor();
            // This exit value is that of cmd launching ffmpeg, not of the recording itself.
            int i = proc.exitValue();
            if (i == 0) {
                System.out.println("执行完成.");
            } else {
                System.out.println("执行失败.");
            }
            proc.destroy();
            proc = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void stop() throws InterruptedException {
        // taskkill /f /IM ends every running ffmpeg.exe, not only the one started by start.
        cmd = "cmd /c start /min taskkill /f /IM ffmpeg.exe";
        try {
            proc = Runtime.getRuntime().exec(cmd);
            System.out.println("===ScreenCapturereCorderToVideo:stop===");
            proc.waitFor();
            int i = proc.exitValue();
            if (i == 0) {
                System.out.println("执行完成.");
            } else {
                System.out.println("执行失败.");
            }
            proc.destroy();
            proc = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
