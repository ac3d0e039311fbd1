// Build tool: rewrites support-library AARs to androidx with the served jetifier-processor, as
// Android's own build does. Usage: java -cp <jetifier classpath> build/Jetify.java OUT_DIR AAR...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> mappings = new HashSet<>();
        for (int i = 1; i < args.length; i++) {
            File in = new File(args[i]);
            mappings.add(new FileMapping(in, new File(args[0], in.getName())));
        }
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false,
                false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
                .transform2(mappings, false, false);
    }
}
