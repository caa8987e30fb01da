package cn.renlario.aonicardv;
public class DiagCsettings {
    public static camera.CameraStub start(java.io.File dir) throws Exception {
        try { return camera.CameraStub.start(dir); } catch (java.io.IOException e) {
            Process p = new ProcessBuilder("sh", "-c", "ss -tanpe | grep -E '127.0.8|:80 |:3333 |:554 '; ls -l /proc/self/fd | wc -l; ps -ef --forest | grep -B2 -A2 ping | head -20").redirectErrorStream(true).start();
            System.out.println("BINDFAIL " + new String(p.getInputStream().readAllBytes()));
            throw e; }
    }
}
