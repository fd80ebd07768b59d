1;Acme
2;Visiona
3;Sonora