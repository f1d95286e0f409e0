package tmpcheck;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SandboxTwoTest {
  @Test public void shared() throws Exception {
    backend.BackendServer.ensureStarted();
    System.out.println("LOADER " + backend.BackendServer.class.getClassLoader() + " connections=" + backend.BackendServer.connections());
  }
}
