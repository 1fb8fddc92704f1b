package macromedia.jdbc.oracle.portal.impl.config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;

/**
 * Starts a thread that samples the total memory usage of the process.
 * Uses the Windows tasklist command to get memory usage
 * of current process.
 *
 */
public class MemoryMonitorThread extends Thread {
  private volatile boolean stop;
  private volatile boolean running;
  /** capture peak memory usage */
  private long peakMemory = 0L;

  /**
   * Start the memory monitor thread.
   *
   * @return true if thread is able to start, false otherwise.
   */
  public boolean startMonitor() {
    running = true;
    stop = false;
    try {
      start();
      setName("memory-thread");
      return true;
    } catch (Exception e) {
      System.out.println("Couldn't start memory thread because of " + e);
      stop = true;
      running = false;
      return false;
    }
  }

  @Override
  public void run() {
    String id = ManagementFactory.getRuntimeMXBean().getName();
    id = id.substring(0, id.indexOf('@')); // jvm Id
    while (running && !stop) ThreadPause.sleepUninterruptibly(100L);

    try {
      byte buff[] = new byte[500];

      // find the peak memory utilization until stop is set
      for (; ; ) {
        ThreadPause.sleepUninterruptibly(1000L);
        long mem = queryMemoryUsage(id, buff);
        if (mem > peakMemory) peakMemory = mem;
        if (stop) break;
      }
    } catch (Exception e) {
      // continue
      e.printStackTrace(System.err);
    }
    peakMemory *= 1024L; // convert to bytes
  }

  /**
   * Run an external OS command to capture total memory usage for a calling process.
   *
   * @param id pid to query
   * @param buff buffer to hold results for tasklist subprocess
   * @return memory (kilobytes) being used by process
   * @throws IOException when subprocess call fails
   */
  private static long queryMemoryUsage(String id, byte[] buff) throws IOException {
    String cmd[] = {"cmd", "/c", "tasklist /NH /FI \"PID eq " + id + "\""};
    final Process p = Runtime.getRuntime().exec(cmd);
    int read = 0;
    final InputStream os = p.getInputStream();
    for (; ; ) {
      int z = os.read(buff, read, buff.length - read);
      if (z == -1) break;
      read += z;
    }
    // parse the number starting at offset 65, skipping leading spaces and grouping commas
    int ofs = 65;
    long result = 0;
    while (buff[ofs] == ' ') ofs++;
    while (ofs < 80) {
      if (buff[ofs] <= '9' && buff[ofs] >= '0') {
        result = 10L * result + (buff[ofs] - '0');
        ofs++;
      } else if (buff[ofs] == ',') ofs++;
      else break;
    }

    return result;
  }

  /** Stop and get the maximum amount used during the run. */
  public long stopAndGetPeak() {
    stop = true;
    try {
      join(); // the thread converts the peak to bytes as it ends
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return peakMemory;
  }
  /** reset statistics */
  public void reset() {
    peakMemory = 0L;
    running = false;
  }
}
