package unnamed;

/** The configuration a stream controller builds its sessions from. */
public class ControllerConfig {
}
