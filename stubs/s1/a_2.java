// Stand-in for datatransport's SynchronizationGuard.CriticalSection (execute() as b).
package s1;

public interface a_2 {
    void b();
}
