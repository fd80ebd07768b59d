// Stand-in: starts every stand-in host at once (home controller, cloud relay, web hosts), for the
// README's start command and for tests that want them in-process.
package standin;

/**
 * java -cp CLASSES [-Dstandin.port=9999 -Dstandin.cloudPort=9998 -Dstandin.controlPort=9997
 *   -Dstandin.data=stubs/data/home/home.txt -Dstandin.firstTime=N -Dstandin.webPorts=8080,80,443
 *   -Dstandin.webRoot=stubs/web] standin.Hosts
 * Commands for the controller are read from stdin and from the control port (see Controller.HELP).
 */
public class Hosts {

	public static void main(String[] args) throws Exception {
		Start(true);
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Starts all three on daemon threads (stdin commands only when bStdin). */
	public static void Start(boolean bStdin) throws Exception {
		Controller.Start(Integer.getInteger("standin.port", 9999), Integer.getInteger("standin.cloudPort", 9998),
				Integer.getInteger("standin.controlPort", 9997), System.getProperty("standin.data", Controller.DefaultDataPath()),
				bStdin);
		WebHost.Start(System.getProperty("standin.webPorts", WebHost.DefaultPorts()),
				System.getProperty("standin.webRoot", WebHost.DefaultRoot()));
	}

	public static void Stop() {
		Controller.Stop();
		WebHost.Stop();
	}
}
