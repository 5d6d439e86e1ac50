package unnamed;

/** The configuration of an output controller. */
public class OutputSetup extends ControllerConfig {
}
