/**
 * Marks a window that carries the play/pause/stop ("VCR") controls of an
 * analysis: ControlPanel. ProgramModel drives those controls through
 * ControlPanel itself, so no method is called through this type.
 */
interface VCRInterface {
}
