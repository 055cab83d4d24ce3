// Stand-in for AWS SNS and SQS: starts the served fauxqs emulator (npm fauxqs 1.9.2) on 127.0.0.1 only.
// Port from the first argument or FAUXQS_PORT (0 = any free port); prints "fauxqs listening on 127.0.0.1:<port>".
import { buildApp } from "fauxqs";

const port = parseInt(process.argv[2] ?? process.env.FAUXQS_PORT ?? "4566", 10);
const app = buildApp({ logger: process.env.FAUXQS_LOGGER === "true", defaultRegion: process.env.FAUXQS_DEFAULT_REGION });
await app.listen({ port, host: "127.0.0.1" });
console.log(`fauxqs listening on 127.0.0.1:${app.server.address().port}`);

const stop = () => app.close().then(() => process.exit(0));
process.on("SIGINT", stop);
process.on("SIGTERM", stop);
